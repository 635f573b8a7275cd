package app.base

import android.content.Context
import androidx.annotation.StringRes

/** Base of every screen (view) interface: what a presenter may ask of any screen. */
interface MvpView2 {
    val context: Context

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
