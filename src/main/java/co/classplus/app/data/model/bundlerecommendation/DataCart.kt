package co.classplus.app.data.model.bundlerecommendation

/** A priced cart; once its payment order is created, also the order's ids and timeout. */
class DataCart(
    val price: Long? = null,
    val discount: Long? = null,
    val totalAmount: Long? = null,
    val orderId: String? = null,
    val gatewayOrderId: String? = null,
    val gatewayTimeout: Int? = null
)
