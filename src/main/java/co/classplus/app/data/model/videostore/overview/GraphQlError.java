package co.classplus.app.data.model.videostore.overview;

/** One error of a GraphQL answer. */
public class GraphQlError {
    private String message;

    public String getMessage() {
        return message;
    }
}
