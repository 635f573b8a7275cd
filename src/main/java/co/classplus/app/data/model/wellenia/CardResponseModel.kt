package co.classplus.app.data.model.wellenia

/** The server's answer for one home card: its content, and the slot the server would move it to. */
open class CardResponseModel<T>(val data: T? = null, val newPosition: Int? = null)

/** A home card's content: its heading and its items. */
open class CardDataModel(val title: String? = null, val items: List<CardItemModel>? = null)

class CardItemModel(val title: String? = null, val subtitle: String? = null)
