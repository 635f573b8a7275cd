package co.classplus.app.data.model.bundlerecommendation

/** The server's answer to building a cart or creating its payment order. */
class CartResponseModel(val data: DataCart = DataCart(), val status: String = "")
