/*
 * Drives the course purchase screen. Each button reads the current values from an
 * OnlinePaymentForm and hands them to one OnlinePurchasePresenter call. Results come back through
 * the OnlinePurchaseView methods this class overrides. Overview, coupon and purchase results are
 * written to text views here, while cart, order, gateway and signed payload results are passed on
 * to the form. The presenter is attached before any button is set up and is detached when the
 * activity is destroyed.
 */
package app.course.overview

import android.os.Bundle
import app.course.overview.presenter.OnlinePurchasePresenter
import app.course.overview.presenter.OnlinePurchaseView
import co.classplus.app.R
import co.classplus.app.data.model.bundlerecommendation.DataCart
import co.classplus.app.data.model.bundlerecommendation.GatewaysPayloadResponse
import co.classplus.app.data.model.bundlerecommendation.SignedPayloadData
import co.classplus.app.data.model.videostore.overview.CourseCouponsModel
import co.classplus.app.data.model.videostore.overview.GetOverviewModel
import co.classplus.app.ui.base.BaseActivity
import io.reactivex.disposables.CompositeDisposable

/** Buys an online course: its overview and coupons, the cart, the order, the payment and the purchase. */
class OnlinePurchaseActivity : BaseActivity(), OnlinePurchaseView {
    /**
     * Created and attached in onCreate; as a lateinit property, reading it before then throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var presenter: OnlinePurchasePresenter<OnlinePurchaseView>
    /**
     * Built after setContentView. The click lambdas read its properties only when a button is
     * pressed, so each call sends whatever the form holds at that moment.
     */
    private lateinit var form: OnlinePaymentForm

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_online_purchase)
        form = OnlinePaymentForm(this)
        presenter = OnlinePurchasePresenter(dataManager, schedulerProvider, CompositeDisposable())
        presenter.onAttach(this)
        click(R.id.btn_overview) { presenter.fetchOverview(form.courseId, false) }
        click(R.id.btn_coupons) { presenter.fetchCoupons(form.courseId) }
        click(R.id.btn_cart) {
            presenter.addToCart(
                form.gatewayCode, form.courseId, form.redemptionId, form.amount, form.couponCode, form.isCouponApplied,
                form.addressId, form.state, form.installmentId, form.installments
            )
        }
        click(R.id.btn_order) {
            presenter.placeOrder(
                form.courseId, form.redemptionId, form.amount, form.couponCode, form.isCouponApplied, form.addressId,
                form.installmentId
            )
        }
        // The order id is held as text. toIntOrNull turns "1024" into 1024 and turns anything
        // non-numeric or missing into null. The literal "orderId" goes in as the payment type.
        click(R.id.btn_gateways) { presenter.fetchGateways(form.orderId?.toIntOrNull(), "orderId") }
        click(R.id.btn_sign) {
            presenter.requestSignedPayload(
                form.courseId, form.redemptionId, form.amount, form.couponCode, form.isCouponApplied, form.orderId,
                form.addressId, form.installmentId, form.installments
            )
        }
        click(R.id.btn_purchase) {
            // submitPurchase takes a non-null order id and amount, so a missing order id is sent
            // as an empty string and a missing amount as 0.
            presenter.submitPurchase(
                form.orderId.orEmpty(), form.transactionId, form.amount ?: 0, form.setDefault, form.state,
                form.stateKey, form.isCouponApplied, form.redemptionId, form.couponCode, form.installments, form.installmentId
            )
        }
    }

    override fun onDestroy() {
        // Detached before super.onDestroy, the reverse of the attach in onCreate.
        presenter.onDetach()
        super.onDestroy()
    }

    override fun showOverview(overview: GetOverviewModel.OverViewModel?, states: GetOverviewModel.States?) {
        // Kotlin string templates print missing parts as "null": a course "Algebra" at 499 with no
        // default state shows "Algebra, 499 (null)".
        show(R.id.tv_overview, "${overview?.name}, ${overview?.price} (${states?.defaultState?.name})")
    }

    override fun showCoupons(model: CourseCouponsModel?) {
        val data = model?.data
        // Puts the coupon's redeem id into the redemption id field, next to a summary line of
        // price minus discount equals payable amount.
        show(R.id.et_redemption_id, data?.label?.redeemId)
        show(R.id.tv_coupons, "${data?.label?.text}: ${data?.price} - ${data?.discount} = ${data?.payable}")
    }

    override fun showCart(data: DataCart?) = form.showCart(data)

    override fun showOrderPlaced(orderId: String?, gatewayOrderId: String?, gatewayTimeout: Int?) =
        form.showOrder(orderId, gatewayOrderId, gatewayTimeout)

    override fun showGateways(response: GatewaysPayloadResponse?) = form.showGateways(response)

    override fun showSignedPayload(data: SignedPayloadData) = form.showSignedPayload(data)

    override fun showPurchaseSuccess() = show(R.id.tv_purchase, getString(R.string.course_purchased))
}
