package app.ui.bundle

import android.os.Bundle
import android.view.View
import android.widget.RadioButton
import android.widget.RadioGroup
import co.classplus.app.R
import co.classplus.app.data.model.bundlerecommendation.BaseBundleModel
import co.classplus.app.data.model.videostore.overview.CourseCouponsModel
import co.classplus.app.data.model.videostore.overview.GetOverviewModel
import co.classplus.app.ui.base.BaseActivity
import io.reactivex.disposables.CompositeDisposable

/** Shows a bundle of courses, its prices with the claimed coupon, and buys it in the chosen state. */
class BundleOverviewActivity : BaseActivity(), BundleOverviewView {
    lateinit var presenter: BundleOverviewPresenter<BundleOverviewView>
    private val courseIds = ArrayList<Int>()
    private var prices: CourseCouponsModel.CouponsData? = null
    private var stateName: String? = null
    private var orderId: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_bundle_overview)
        presenter = BundleOverviewPresenter(dataManager, schedulerProvider, CompositeDisposable())
        presenter.onAttach(this)
        click(R.id.btn_open_bundle) { presenter.fetchBundle(input(R.id.et_bundle_id)) }
        click(R.id.btn_prices) {
            if (courseIds.isNotEmpty()) presenter.fetchCoupons(courseIds[0].toString(), HashSet(courseIds.drop(1)))
        }
        click(R.id.btn_buy) {
            presenter.buyCourse(HashSet(courseIds), orderId, redemptionId(), prices?.payable?.toLong(), couponCode(), couponApplied())
        }
        click(R.id.btn_confirm) {
            presenter.confirmPurchase(
                orderId, input(R.id.et_transaction_id), prices?.payable?.toLong() ?: 0, stateName,
                couponApplied(), redemptionId(), couponCode()
            )
        }
        presenter.loadOverview()
    }

    override fun onDestroy() {
        presenter.onDetach()
        super.onDestroy()
    }

    private fun redemptionId() = prices?.label?.redeemId

    private fun couponCode() = prices?.couponsList?.firstOrNull()?.coupon?.code

    private fun couponApplied() = if (redemptionId() != null) 1 else 0

    override fun showBundle(baseBundleModel: BaseBundleModel) {
        val data = baseBundleModel.data.orEmpty()
        val courses = (data["courses"] as? List<*>).orEmpty().map { it as Map<*, *> }
        courseIds.clear()
        courseIds.addAll(courses.map { (it["id"] as Number).toInt() })
        findViewById<View>(R.id.tv_empty).visibility = View.GONE
        show(R.id.tv_bundle, (listOf(data["name"]) + courses.map { it["name"] }).joinToString("\n"))
    }

    override fun showEmpty() {
        courseIds.clear()
        show(R.id.tv_bundle, null)
        findViewById<View>(R.id.tv_empty).visibility = View.VISIBLE
    }

    override fun showOverviewStates(states: GetOverviewModel.States?) {
        val group = findViewById<RadioGroup>(R.id.rg_states)
        group.removeAllViews()
        states?.states.orEmpty().forEach { state ->
            group.addView(RadioButton(this).apply {
                text = state.name
                setOnClickListener { stateName = state.name }
            })
        }
    }

    override fun showCoupons(model: CourseCouponsModel?) {
        prices = model?.data
        val data = prices ?: return
        show(R.id.tv_prices, getString(R.string.bundle_prices, data.price, data.discount, data.payable, data.label?.text.orEmpty()))
    }

    override fun showPurchaseSuccess(orderId: String?, status: String) {
        this.orderId = orderId
        show(R.id.tv_order, getString(R.string.bundle_order, orderId, status))
    }

    override fun showSubscribeSuccess() = show(R.id.tv_subscribed, getString(R.string.bundle_subscribed))
}
