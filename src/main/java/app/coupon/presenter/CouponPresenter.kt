/*
 * Presenter contract for coupon screens: load one coupon by its code.
 */
package app.coupon.presenter

import app.base.MvpView

interface CouponPresenter<V : CouponView> : MvpView<V> {
    fun loadCoupon(couponCode: String)
}
