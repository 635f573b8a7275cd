package app.coupon

import android.os.Bundle
import android.widget.EditText
import android.widget.TextView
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
        findViewById<android.view.View>(R.id.btn_find_coupon).setOnClickListener {
            presenter.loadCoupon(findViewById<EditText>(R.id.et_coupon_code).text.toString().trim())
        }
    }

    override fun onDestroy() {
        presenter.onDetach()
        super.onDestroy()
    }

    override fun showCoupon(couponBaseModel: CouponBaseModel) {
        findViewById<TextView>(R.id.tv_coupon).text = getString(R.string.coupon_found, couponBaseModel.data?.coupon?.id)
    }

    override fun showError(couponCode: String?) {
        findViewById<TextView>(R.id.tv_coupon).text = getString(R.string.coupon_not_found, couponCode)
    }
}
