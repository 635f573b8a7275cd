/*
 * Turns errors of Observable-returning Retrofit calls into RetrofitException. get asks the stock
 * RxJava2 factory for its adapter and wraps it; the wrapper keeps the response type and, in adapt,
 * re-emits any Observable error after asRetrofitException maps it. An HTTP failure keeps its
 * status and the error body's message; any other failure gets code 0 and its own message. Other
 * stream types, such as Single or Completable, are returned unchanged.
 */
package co.classplus.app.data.network.retrofit;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import io.reactivex.Observable;
import retrofit2.Call;
import retrofit2.CallAdapter;
import retrofit2.HttpException;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;

/** Wraps RxJava2CallAdapterFactory so that every failed Observable call reaches the subscriber as a RetrofitException. */
public class RxErrorHandlingCallAdapterFactory extends CallAdapter.Factory {
    private final RxJava2CallAdapterFactory original = RxJava2CallAdapterFactory.create();

    @Override
    public CallAdapter<?, ?> get(Type returnType, Annotation[] annotations, Retrofit retrofit) {
        CallAdapter<?, ?> adapter = original.get(returnType, annotations, retrofit);
        // A null adapter means the stock factory cannot serve this return type, so Retrofit goes
        // on to the next registered factory.
        return adapter == null ? null : new Wrapper<>(adapter);
    }

    private static RetrofitException asRetrofitException(Throwable t) {
        // Errors that are already mapped pass through as they are, so mapping twice changes
        // nothing.
        if (t instanceof RetrofitException) return (RetrofitException) t;
        if (t instanceof HttpException) {
            HttpException http = (HttpException) t;
            String body = "";
            try {
                if (http.response() != null && http.response().errorBody() != null) {
                    body = http.response().errorBody().string();
                }
            } catch (IOException ignored) {
                // the status alone is reported
            }
            return RetrofitException.httpError(http.code(), body);
        }
        // No HTTP answer came, for example a connection IOException: code 0, with the original
        // kept as the cause.
        return new RetrofitException(0, t.getMessage(), t);
    }

    private static final class Wrapper<R> implements CallAdapter<R, Object> {
        private final CallAdapter<R, ?> wrapped;

        Wrapper(CallAdapter<R, ?> wrapped) {
            this.wrapped = wrapped;
        }

        @Override
        public Type responseType() {
            return wrapped.responseType();
        }

        @Override
        public Object adapt(Call<R> call) {
            Object result = wrapped.adapt(call);
            if (result instanceof Observable) {
                return ((Observable<?>) result).onErrorResumeNext((Throwable t) -> Observable.error(asRetrofitException(t)));
            }
            return result;
        }
    }
}
