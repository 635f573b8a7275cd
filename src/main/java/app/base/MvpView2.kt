package app.base

import androidx.annotation.StringRes

/** Base of every screen (view) interface: what a presenter may ask of any screen. */
interface MvpView2 {
    fun showLoading()
    fun hideLoading()
    fun showToast(message: String?)
    fun showToast(@StringRes resId: Int)
    fun showMessage(message: String?)
    fun showError(message: String?)
    fun onRequestCompleted()

    /** Shows a failed call's [message] with a Retry action that runs [retry]. */
    fun showRetry(message: String?, retry: Runnable)
}
