/*
 * Lists the callbacks the bundle overview presenter uses to render results: the bundle or an empty
 * state, overview states, coupon data, the created order id with its status, and a confirmed
 * subscription.
 */
package app.ui.bundle

import co.classplus.app.data.model.bundlerecommendation.BaseBundleModel
import co.classplus.app.data.model.videostore.overview.CourseCouponsModel
import co.classplus.app.data.model.videostore.overview.GetOverviewModel

import app.base.MvpView2

interface BundleOverviewView: MvpView2 {
    fun showBundle(baseBundleModel: BaseBundleModel)
    fun showEmpty()
    fun showOverviewStates(states: GetOverviewModel.States?)
    fun showCoupons(model: CourseCouponsModel?)
    fun showPurchaseSuccess(orderId: String?, status: String)
    fun showSubscribeSuccess()
}
