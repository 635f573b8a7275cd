/*
 * Coupon screen callbacks: display a loaded coupon, or report failure for a code.
 */
package app.coupon.presenter

import app.base.MvpView2
import co.classplus.app.ui.tutor.couponManagement.couponModels.CouponBaseModel

interface CouponView : MvpView2 {
    fun showCoupon(couponBaseModel: CouponBaseModel)
    override fun showError(couponCode: String?)
}
