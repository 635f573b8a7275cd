/*
 * Gives each screen the view methods its presenter calls. A centred progress bar is added lazily
 * and toggled by showLoading and hideLoading; messages and errors appear as short toasts. A
 * failure opens a Retry/Cancel dialog whose Retry runs the Runnable it was given, and
 * BasePresenter passes one that calls its retry. Helpers read, fill and click views by id, and the
 * screen exposes the application's DataManager and a scheduler provider.
 */
package co.classplus.app.ui.base

import android.content.Context
import android.view.Gravity
import android.view.View
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import app.base.MvpView2
import app.data.DataManager
import app.utils.rx.AppSchedulerProvider
import app.utils.rx.SchedulerProvider
import co.classplus.app.ClassplusApplication
import co.classplus.app.R

/** What every screen shows for its presenter: loading, toasts, and a failed call with Retry. */
abstract class BaseActivity : AppCompatActivity(), MvpView2 {
    /**
     * A getter rather than a stored field: it is read on each access and needs the application to
     * be a ClassplusApplication, or the cast throws.
     */
    val dataManager: DataManager get() = (application as ClassplusApplication).dataManager
    val schedulerProvider: SchedulerProvider = AppSchedulerProvider()

    override val context: Context get() = this

    /** What is typed into the EditText [id], without surrounding blanks. */
    fun input(id: Int) = findViewById<EditText>(id).text.toString().trim()

    fun click(id: Int, action: () -> Unit) = findViewById<View>(id).setOnClickListener { action() }

    fun show(id: Int, value: CharSequence?) {
        findViewById<TextView>(id).text = value
    }

    /** A plain progress indicator over the screen, shown between showLoading and hideLoading. */
    val loadingIndicator: ProgressBar by lazy {
        // The bar is built on the first showLoading or hideLoading call, starts hidden and sits
        // centred over the activity's content frame.
        ProgressBar(this).also {
            it.visibility = View.GONE
            findViewById<FrameLayout>(android.R.id.content).addView(it, FrameLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT, Gravity.CENTER))
        }
    }

    override fun showLoading() {
        loadingIndicator.visibility = View.VISIBLE
    }

    override fun hideLoading() {
        loadingIndicator.visibility = View.GONE
    }

    override fun showToast(message: String?) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show()
    }

    override fun showToast(resId: Int) = showToast(getString(resId))

    override fun showMessage(message: String?) = showToast(message)

    /**
     * A null message falls back to the generic string resource; showRetry does the same.
     */
    override fun showError(message: String?) = showToast(message ?: getString(R.string.something_went_wrong))

    override fun onRequestCompleted() {}

    override fun showRetry(message: String?, retry: Runnable) {
        AlertDialog.Builder(this)
            .setMessage(message ?: getString(R.string.something_went_wrong))
            .setPositiveButton(R.string.retry) { _, _ -> retry.run() }
            .setNegativeButton(android.R.string.cancel, null)
            .show()
    }
}
