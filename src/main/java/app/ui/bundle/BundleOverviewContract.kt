/*
 * Declares the presenter operations for the bundle overview screen: loading a bundle and its
 * states, looking up coupons, and a two-step purchase that first creates an order and then
 * confirms payment for it.
 */
package app.ui.bundle

import app.base.MvpView

import java.util.HashSet

interface BundleOverviewContract <V : BundleOverviewView> : MvpView<V> {
    fun fetchBundle(bundleId: String?)
    fun loadOverview()
    fun fetchCoupons(courseId: String, courseIds: HashSet<Int>?)
    fun buyCourse(
        courseIds: HashSet<Int>,
        orderId: String?,
        redemptionId: String?,
        currentAmount: Long?,
        couponCode: String?,
        isCouponApplied: Int
    )
    fun confirmPurchase(
        orderId: String?,
        razorpayTransactionId: String,
        amount: Long,
        stateName: String?,
        isCouponApplied: Int,
        redemptionId: String?,
        couponCode: String?
    )
}
