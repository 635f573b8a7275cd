/*
 * Looks a coupon up by the code typed on the screen through CouponPresenterImpl, which answers
 * through showCoupon or showError. Both write into the same text view, so each result replaces the
 * last one.
 */
package app.coupon

import android.os.Bundle
import app.coupon.presenter.CouponPresenterImpl
import app.coupon.presenter.CouponView
import co.classplus.app.R
import co.classplus.app.ui.base.BaseActivity
import co.classplus.app.ui.tutor.couponManagement.couponModels.CouponBaseModel
import io.reactivex.disposables.CompositeDisposable

/** Looks a coupon up by its code. */
class CouponActivity : BaseActivity(), CouponView {
    lateinit var presenter: CouponPresenterImpl<CouponView>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_coupon)
        presenter = CouponPresenterImpl(dataManager, schedulerProvider, CompositeDisposable())
        presenter.onAttach(this)
        click(R.id.btn_find_coupon) { presenter.loadCoupon(input(R.id.et_coupon_code)) }
    }

    override fun onDestroy() {
        presenter.onDetach()
        super.onDestroy()
    }

    override fun showCoupon(couponBaseModel: CouponBaseModel) {
        show(R.id.tv_coupon, getString(R.string.coupon_found, couponBaseModel.data?.coupon?.id))
    }

    /**
     * Whatever arrives here is shown inside the not-found text in the place of the coupon code.
     */
    override fun showError(couponCode: String?) {
        show(R.id.tv_coupon, getString(R.string.coupon_not_found, couponCode))
    }
}
