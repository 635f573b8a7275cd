/*
 * Lists the callbacks an overview presenter can make on its screen: progress on and off, results
 * for cart, cart payment, signed payload and gateways, batch tab data, the publish modal and
 * status, a refresh, deletion, cart subscription and a success message.
 */
package app.course.overview.presenter

import app.base.MvpView2
import co.classplus.app.data.model.bundlerecommendation.DataCart
import co.classplus.app.data.model.bundlerecommendation.GatewaysPayloadResponse
import co.classplus.app.data.model.bundlerecommendation.SignedPayloadData
import co.classplus.app.data.model.videostore.overview.BatchTabResponse
import co.classplus.app.data.model.videostore.overview.BatchTabsOrderResponse

/** The online course overview screen, for buyers and for the course's owner. */
interface OnlineOverviewView : MvpView2 {
    fun showProgress()
    fun hideProgress()
    fun showCartData(data: DataCart?)
    fun showSignedPayload(data: SignedPayloadData)
    fun showPublishModal(isOpenModal: Boolean)
    fun refreshCourseView()
    fun showGateways(response: GatewaysPayloadResponse?)
    /**
     * Takes the same three values as OnlinePurchaseView.showOrderPlaced: the order id, the gateway
     * order id and a gateway timeout.
     */
    fun showCartPayment(orderId: String?, gatewayOrderId: String?, gatewayTimeout: Int?)
    fun showBatchTab(response: BatchTabResponse)
    fun onCourseDeleted()
    fun showSuccessMessage(message: String?)
    fun onCartSubscribed()
    fun showPublishStatus(isPublished: Boolean)
    fun showBatchTabsOrder(response: BatchTabsOrderResponse)
}
