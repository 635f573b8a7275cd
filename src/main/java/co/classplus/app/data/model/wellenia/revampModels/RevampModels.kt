package co.classplus.app.data.model.wellenia.revampModels

import co.classplus.app.data.model.wellenia.CardDataModel
import co.classplus.app.data.model.wellenia.CardItemModel
import co.classplus.app.data.model.wellenia.CardResponseModel

class DynamicCardCommonResponseModel : CardResponseModel<DynamicCardCommonDataModel>()

class DynamicCardCommonDataModel : CardDataModel()

class DynamicScheduleCardResponseModel : CardResponseModel<DynamicMyScheduleCardDataModel>()

/** The "your schedule" card; its items come from a separate call with [itemsQuery]. */
class DynamicMyScheduleCardDataModel(val itemsQuery: String? = null) : CardDataModel()

/** The "your schedule" card's items; [responseStatus] is 0 when they came, 1 when the call failed. */
class ItemYourScheduleCardResponseModel(val data: List<CardItemModel>? = null) {
    var responseStatus = 0
}
