/*
 * Reads the payment inputs of layout_online_payment fresh from the screen on every access, so each
 * getter gives what is typed at that moment. It also holds the only two values the flow learns
 * from the server: the cart total, set by showCart, and the order id, set by showOrder. The show
 * methods write each step's result to its own text view.
 */
package app.course.overview

import android.widget.CheckBox
import co.classplus.app.R
import co.classplus.app.data.model.bundlerecommendation.DataCart
import co.classplus.app.data.model.bundlerecommendation.GatewaysPayloadResponse
import co.classplus.app.data.model.bundlerecommendation.SignedPayloadData
import co.classplus.app.ui.base.BaseActivity

/**
 * The payment inputs and results that both online course screens share (layout_online_payment),
 * and what the flow has learnt so far: the cart's total and the order's id.
 */
class OnlinePaymentForm(private val activity: BaseActivity) {
    /**
     * Null until a cart arrives. A cart without a total sets it back to null.
     */
    var amount: Long? = null
    var orderId: String? = null

    /**
     * 0 when the field is empty or not a number.
     */
    val courseId get() = activity.input(R.id.et_course_id).toIntOrNull() ?: 0
    /**
     * An empty field becomes null, as it does for the state key and gateway code.
     */
    val couponCode get() = activity.input(R.id.et_coupon_code).ifEmpty { null }
    /** The claimed coupon's redemption: typed, or kept from the coupons the screen fetched. */
    val redemptionId get() = activity.input(R.id.et_redemption_id).ifEmpty { null }
    /**
     * 1 when either a coupon code or a redemption id is typed, otherwise 0.
     */
    val isCouponApplied get() = if (couponCode == null && redemptionId == null) 0 else 1
    val state get() = activity.input(R.id.et_state)
    val stateKey get() = activity.input(R.id.et_state_key).ifEmpty { null }
    val addressId get() = activity.input(R.id.et_address_id).toIntOrNull()
    val installmentId get() = activity.input(R.id.et_installment_id).toIntOrNull()
    /**
     * "3, 5,x" gives [3, 5]. An empty field, or one with no numbers, gives null rather than an
     * empty list.
     */
    val installments: ArrayList<Int>?
        get() = activity.input(R.id.et_installments).split(',').mapNotNull { it.trim().toIntOrNull() }
            .takeIf { it.isNotEmpty() }?.let { ArrayList(it) }
    val gatewayCode get() = activity.input(R.id.et_gateway_code).ifEmpty { null }
    val transactionId get() = activity.input(R.id.et_transaction_id)
    val setDefault get() = activity.findViewById<CheckBox>(R.id.cb_set_default).isChecked

    fun showCart(data: DataCart?) {
        amount = data?.totalAmount
        activity.show(R.id.tv_cart, activity.getString(R.string.online_cart, data?.price, data?.discount, data?.totalAmount))
    }

    fun showOrder(orderId: String?, gatewayOrderId: String?, gatewayTimeout: Int?) {
        this.orderId = orderId
        activity.show(R.id.tv_order, activity.getString(R.string.online_order, orderId, gatewayOrderId, gatewayTimeout))
    }

    fun showGateways(response: GatewaysPayloadResponse?) =
        activity.show(R.id.tv_gateways, response?.data?.joinToString { "${it.code}: ${it.name}" })

    fun showSignedPayload(data: SignedPayloadData) = activity.show(R.id.tv_signed, data.signature)
}
