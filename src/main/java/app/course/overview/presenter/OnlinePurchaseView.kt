/*
 * Declares the screen callbacks that OnlinePurchasePresenter calls with its results, and
 * redeclares showError from MvpView2.
 */
package app.course.overview.presenter

import app.base.MvpView2
import co.classplus.app.data.model.bundlerecommendation.DataCart
import co.classplus.app.data.model.bundlerecommendation.GatewaysPayloadResponse
import co.classplus.app.data.model.bundlerecommendation.SignedPayloadData
import co.classplus.app.data.model.videostore.overview.CourseCouponsModel
import co.classplus.app.data.model.videostore.overview.GetOverviewModel

/** View contract for the online purchase flow. */
interface OnlinePurchaseView : MvpView2 {

    /**
     * Receives the overview model and the stored states together; both may be null.
     */
    fun showOverview(overview: GetOverviewModel.OverViewModel?, states: GetOverviewModel.States?)
    fun showPurchaseSuccess()
    fun showGateways(response: GatewaysPayloadResponse?)
    /**
     * The presenter calls this only with non-null data.
     */
    fun showSignedPayload(data: SignedPayloadData)
    override fun showError(message: String?)
    fun showOrderPlaced(orderId: String?, gatewayOrderId: String?, gatewayTimeout: Int?)
    fun showCart(data: DataCart?)
    fun showCoupons(model: CourseCouponsModel?)
}
