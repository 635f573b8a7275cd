package app.client.core.ui.base

/** A state of a call as a ViewModel publishes it: loading, its data, an API error, or a failure. */
class Resource<T> private constructor(
    val status: Status,
    val data: T?,
    val apiError: ApiErrorHelper?,
    val throwable: Throwable?
) {
    enum class Status { LOADING, SUCCESS, ERROR, FAILURE }

    companion object {
        @JvmStatic
        fun <T> loading(): Resource<T> = Resource(Status.LOADING, null, null, null)

        @JvmStatic
        fun <T> success(data: T?): Resource<T> = Resource(Status.SUCCESS, data, null, null)

        @JvmStatic
        fun <T> error(apiError: ApiErrorHelper): Resource<T> = Resource(Status.ERROR, null, apiError, null)

        @JvmStatic
        fun <T> failure(throwable: Throwable): Resource<T> = Resource(Status.FAILURE, null, null, throwable)
    }
}
