/*
 * Declares one presenter call for each step of the online purchase screen: overview, coupons,
 * cart, order, gateways, signed payload and purchase. OnlinePurchaseActivity makes each call from
 * a button, using values read from its form.
 */
package app.course.overview.presenter

import app.base.MvpView

/** What the online purchase screen asks of its presenter. */
interface OnlinePurchaseContract<V : OnlinePurchaseView> : MvpView<V> {

    fun fetchOverview(courseId: Int, isBundlingCourse: Boolean)

    fun fetchCoupons(courseId: Int)

    fun addToCart(
        gatewayCode: String?,
        courseId: Int,
        redemptionId: String?,
        currentAmount: Long?,
        couponCode: String?,
        isCouponApplied: Int,
        deliveryAddressId: Int?,
        state: String?,
        installmentId: Int?,
        installmentNumbers: ArrayList<Int>?
    )

    fun requestSignedPayload(
        courseId: Int,
        redemptionId: String?,
        currentAmount: Long?,
        couponCode: String?,
        isCouponApplied: Int,
        orderId: String?,
        deliveryAddressId: Int?,
        installmentId: Int?,
        installmentNumbers: ArrayList<Int>?
    )

    fun placeOrder(
        courseId: Int,
        redemptionId: String?,
        currentAmount: Long?,
        couponCode: String?,
        isCouponApplied: Int,
        deliveryAddressId: Int?,
        installmentId: Int?
    )

    /**
     * OnlinePurchaseActivity passes the order id parsed to an Int, or null when it is not numeric,
     * with the text "orderId" as paymentType.
     */
    fun fetchGateways(orderId: Int?, paymentType: String?)

    /**
     * installmentNumbers and installmentId default to null, so callers may leave them out. Their
     * order is the reverse of purchaseCourse in OnlineOverviewPresenter.
     */
    fun submitPurchase(
        orderId: String,
        razorpayTransactionId: String,
        amount: Long,
        isSetDefault: Boolean,
        selectedStateName: String,
        selectedStateKey: String?,
        isCouponApplied: Int,
        redemptionId: String?,
        couponCode: String?,
        installmentNumbers: ArrayList<Int>? = null,
        installmentId: Int? = null
    )
}
