/*
 * Runs an online course purchase step by step, and the owner's course management, through
 * OnlineOverviewPresenterImpl. Each button reads its inputs from OnlinePaymentForm at click time.
 * The form keeps the cart total from the cart step and the order id from the order step, and the
 * purchase step sends 0 and an empty string when those steps have not run. Results come back
 * through view callbacks, most of which hand them straight to the form or to a text view. The
 * presenter and refreshCourseView share one CompositeDisposable.
 */
package app.course.overview

import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import app.course.overview.presenter.OnlineOverviewPresenterImpl
import app.course.overview.presenter.OnlineOverviewView
import co.classplus.app.R
import co.classplus.app.data.model.bundlerecommendation.DataCart
import co.classplus.app.data.model.bundlerecommendation.GatewaysPayloadResponse
import co.classplus.app.data.model.bundlerecommendation.SignedPayloadData
import co.classplus.app.data.model.videostore.overview.BatchTabResponse
import co.classplus.app.data.model.videostore.overview.BatchTabsOrderResponse
import co.classplus.app.data.model.videostore.overview.ResellPermissionModel
import co.classplus.app.ui.base.BaseActivity
import io.reactivex.disposables.CompositeDisposable

/** An online course's overview: buying it, and for its owner publishing, featuring, deleting and sharing it. */
class OnlineOverviewActivity : BaseActivity(), OnlineOverviewView {
    private lateinit var presenter: OnlineOverviewPresenterImpl<OnlineOverviewView>
    private lateinit var form: OnlinePaymentForm
    /**
     * Also handed to the presenter, so the direct overview request in refreshCourseView sits in
     * the same container as the presenter's subscriptions.
     */
    private val disposables = CompositeDisposable()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_online_overview)
        form = OnlinePaymentForm(this)
        presenter = OnlineOverviewPresenterImpl(dataManager, schedulerProvider, disposables)
        presenter.onAttach(this)
        // The cart step. The form keeps its total and later sends it as the purchase amount.
        click(R.id.btn_cart) {
            presenter.fetchCart(
                form.gatewayCode, form.courseId, form.redemptionId, form.amount, form.couponCode, form.isCouponApplied,
                form.addressId, form.state, form.installmentId, form.installments
            )
        }
        click(R.id.btn_gateways) { presenter.fetchGateways(form.courseId, form.state) }
        // Creates the order. The form keeps the order id it returns for signing and purchase.
        click(R.id.btn_order) {
            presenter.fetchCartForPayment(
                form.courseId, form.redemptionId, form.amount, form.couponCode, form.isCouponApplied, form.addressId,
                form.installmentId
            )
        }
        click(R.id.btn_sign) {
            presenter.fetchSignedPayload(
                form.courseId, form.redemptionId, form.amount, form.couponCode, form.isCouponApplied, form.orderId,
                form.addressId, form.installmentId, form.installments
            )
        }
        click(R.id.btn_purchase) {
            // Without the earlier cart and order steps, this sends an empty order id and an amount
            // of 0.
            presenter.purchaseCourse(
                form.orderId.orEmpty(), form.transactionId, form.amount ?: 0, form.setDefault, form.state,
                form.stateKey, form.isCouponApplied, form.redemptionId, form.couponCode, form.installmentId, form.installments
            )
        }
        click(R.id.btn_publish) { presenter.updateCourseStatus(form.courseId, 1) }
        click(R.id.btn_unpublish) { presenter.updateCourseStatus(form.courseId, 0) }
        // An installment id that cannot be read is sent as 0.
        click(R.id.btn_publish_installment) { presenter.publishCourse(form.courseId, form.installmentId ?: 0) }
        click(R.id.btn_feature) { presenter.markCourseFeatured(form.courseId, 1) }
        click(R.id.btn_unfeature) { presenter.markCourseFeatured(form.courseId, 0) }
        click(R.id.btn_delete) { presenter.deleteCourse(form.courseId) }
        // Nothing is sent when any pair cannot be read.
        click(R.id.btn_permissions) { permissions()?.let { presenter.updateSharedPermissions(form.courseId, it) } }
        click(R.id.btn_batch_tab) { presenter.fetchBatchTab(form.courseId) }
        click(R.id.btn_batch_tabs) { presenter.fetchBatchTabs(input(R.id.et_batch_code)) }
    }

    /** "key:status" pairs separated by commas; null, after reporting it, when a pair's status is not a number. */
    private fun permissions(): ArrayList<ResellPermissionModel>? {
        // Pieces without a colon are dropped silently, so "share:1,oops,edit:0" keeps share and
        // edit.
        val pairs = input(R.id.et_permissions).split(',').filter { ':' in it }
        // Only the text after the first colon is the status, so "a:b:1" has the status "b:1" and
        // is reported.
        pairs.firstOrNull { it.substringAfter(':').trim().toIntOrNull() == null }?.let {
            showError(getString(R.string.online_permission_unreadable, it.trim()))
            return null
        }
        // "share:1, edit:0" gives (share, 1) and (edit, 0), with keys and statuses trimmed. An
        // empty field gives an empty list, which is still sent.
        return ArrayList(pairs.map { ResellPermissionModel(it.substringBefore(':').trim(), it.substringAfter(':').trim().toInt()) })
    }

    override fun onDestroy() {
        presenter.onDetach()
        super.onDestroy()
    }

    override fun showProgress() = showLoading()

    override fun hideProgress() = hideLoading()

    override fun showCartData(data: DataCart?) = form.showCart(data)

    override fun showGateways(response: GatewaysPayloadResponse?) = form.showGateways(response)

    override fun showCartPayment(orderId: String?, gatewayOrderId: String?, gatewayTimeout: Int?) =
        form.showOrder(orderId, gatewayOrderId, gatewayTimeout)

    override fun showSignedPayload(data: SignedPayloadData) = form.showSignedPayload(data)

    override fun onCartSubscribed() = show(R.id.tv_purchase, getString(R.string.course_purchased))

    override fun showPublishModal(isOpenModal: Boolean) {
        // Nothing is shown unless the presenter asks for the modal.
        if (!isOpenModal) return
        // Confirming publishes with the typed installment id, or 0 when it is not a number. Cancel
        // only closes the dialog.
        AlertDialog.Builder(this)
            .setMessage(R.string.online_publish_modal)
            .setPositiveButton(R.string.online_publish_installment_btn) { _, _ ->
                presenter.publishCourse(form.courseId, form.installmentId ?: 0)
            }
            .setNegativeButton(android.R.string.cancel, null)
            .show()
    }

    override fun showPublishStatus(isPublished: Boolean) =
        show(R.id.tv_course, getString(if (isPublished) R.string.online_published else R.string.online_unpublished))

    override fun showSuccessMessage(message: String?) = showToast(message)

    override fun onCourseDeleted() = show(R.id.tv_course, getString(R.string.online_deleted))

    /** Shows the course as its overview now stands. */
    override fun refreshCourseView() {
        // Fetches the overview straight from dataManager rather than through the presenter, on the
        // io scheduler, and shows it on the ui one. A failure goes to showError.
        disposables.add(
            dataManager.getCourseOverview(dataManager.accessToken, form.courseId, false, null, null)
                .subscribeOn(schedulerProvider.io())
                .observeOn(schedulerProvider.ui())
                .subscribe({
                    val course = it.overviewModel
                    show(R.id.tv_course, getString(
                        R.string.online_course, course?.name, course?.isPublished, course?.isFeatured, course?.resellPermissions
                    ))
                }, { showError(it.message) })
        )
    }

    override fun showBatchTab(response: BatchTabResponse) =
        show(R.id.tv_batch_tab, getString(R.string.online_batch_tab, response.data?.batchCode, response.data?.name))

    override fun showBatchTabsOrder(response: BatchTabsOrderResponse) =
        show(R.id.tv_batch_tabs, response.data?.joinToString())
}
