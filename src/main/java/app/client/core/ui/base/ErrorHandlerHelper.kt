package app.client.core.ui.base

import android.os.Bundle
import co.classplus.app.data.network.retrofit.RetrofitException

/** What a ViewModel does with API errors and their retries, through a [BaseErrorHandler]. */
interface ErrorHandlerHelper {
    fun onApiError(e: RetrofitException?, bundle: Bundle?, tag: String?)

    fun onRetry(bundle: Bundle?, tag: String?)

    fun refreshOrgDetails()
}
