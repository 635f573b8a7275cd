package app.client.core.ui.base

import android.os.Bundle
import app.base.MvpView2
import co.classplus.app.data.network.retrofit.RetrofitException

/**
 * Shows a ViewModel's API errors on [screen] with Retry; Retry hands the Bundle and tag back to
 * [helper]'s onRetry. [fetchOrgDetails] is what retrying the org details runs. The handler lives as
 * long as its ViewModel, so [screen] is the screen showing now: each one sets itself in onCreate and
 * clears itself in onDestroy.
 */
class BaseErrorHandler(private val fetchOrgDetails: () -> Unit) {
    var helper: ErrorHandlerHelper? = null
    var screen: MvpView2? = null

    fun handleApiError(e: RetrofitException?, bundle: Bundle?, tag: String?) {
        screen?.showRetry(e?.errorMessage) { helper?.onRetry(bundle, tag) }
    }

    fun retryOrgDetails() = fetchOrgDetails()
}
