/*
 * Declares the actions an online course overview presenter offers: cart, signed payload, gateway
 * and payment cart requests, and a purchase call. It also declares course management calls for
 * status, featured flag, deletion, shared permissions, publishing and batch tabs. The type
 * parameter ties it to an OnlineOverviewView.
 */
package app.course.overview.presenter

import app.base.MvpView
import co.classplus.app.data.model.videostore.overview.ResellPermissionModel

/** What the online course overview screen asks of its presenter. */
interface OnlineOverviewPresenter<V : OnlineOverviewView> : MvpView<V> {

    fun fetchCart(
        gatewayCode: String?,
        courseId: Int,
        redemptionId: String?,
        currentAmount: Long?,
        couponCode: String?,
        isCouponApplied: Int,
        deliveryAddressId: Int?,
        state: String?,
        activeInstallmentId: Int?,
        installmentNumbers: ArrayList<Int>?
    )

    /**
     * Takes the same inputs as fetchCart without the gateway code and state, and adds the order
     * id.
     */
    fun fetchSignedPayload(
        courseId: Int,
        redemptionId: String?,
        currentAmount: Long?,
        couponCode: String?,
        isCouponApplied: Int,
        orderId: String?,
        deliveryAddressId: Int?,
        activeInstallmentId: Int?,
        installmentNumbers: ArrayList<Int>?
    )

    fun updateCourseStatus(id: Int, status: Int)

    fun fetchGateways(courseId: Int?, state: String?)

    fun fetchCartForPayment(
        courseId: Int,
        redemptionId: String?,
        currentAmount: Long?,
        couponCode: String?,
        isCouponApplied: Int,
        deliveryAddressId: Int?,
        activeInstallmentId: Int?
    )

    fun fetchBatchTab(id: Int)

    fun deleteCourse(id: Int)

    fun markCourseFeatured(id: Int, status: Int)

    /**
     * activeInstallmentId and installmentNumbers default to null and come in that order, the
     * reverse of submitPurchase in OnlinePurchaseContract, so named arguments keep the two from
     * being swapped.
     */
    fun purchaseCourse(
        orderId: String,
        transactionId: String,
        amount: Long,
        setDef: Boolean,
        selectedState: String,
        selectedStateKey: String?,
        isCouponApplied: Int,
        redemptionId: String?,
        couponCode: String?,
        activeInstallmentId: Int? = null,
        installmentNumbers: ArrayList<Int>? = null
    )

    fun updateSharedPermissions(id: Int, sharedPermissions: ArrayList<ResellPermissionModel>)

    fun publishCourse(courseId: Int, activeInstallmentId: Int)

    fun fetchBatchTabs(batchCode: String)
}
