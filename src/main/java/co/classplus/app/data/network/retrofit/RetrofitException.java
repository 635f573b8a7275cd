package co.classplus.app.data.network.retrofit;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

/** A failed DataManager call: the HTTP status (0 when no answer came) and the server's message. */
public class RetrofitException extends RuntimeException {
    private final int code;
    private final String errorMessage;

    public RetrofitException(int code, String errorMessage, Throwable cause) {
        super(errorMessage, cause);
        this.code = code;
        this.errorMessage = errorMessage;
    }

    /** Reads the message from an error body such as {"message": "..."}; the body's text when it has none. */
    public static RetrofitException httpError(int code, String body) {
        String message = body;
        try {
            JsonObject json = JsonParser.parseString(body).getAsJsonObject();
            if (json.has("message")) message = json.get("message").getAsString();
        } catch (RuntimeException notJson) {
            // keep the body's text
        }
        return new RetrofitException(code, message, null);
    }

    public int getCode() {
        return code;
    }

    public int getErrorCode() {
        return code;
    }

    public int getStatusCode() {
        return code;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public String message() {
        return errorMessage;
    }
}
