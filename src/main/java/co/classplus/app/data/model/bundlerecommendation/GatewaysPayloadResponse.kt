package co.classplus.app.data.model.bundlerecommendation

/** The payment gateways the buyer may pay through. */
class GatewaysPayloadResponse(val data: ArrayList<Gateway>? = null) {
    class Gateway(val code: String? = null, val name: String? = null)
}
