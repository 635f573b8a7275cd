/*
 * Declares two live-class card answers: one with plain CardDataModel content, one with its own
 * field-less CardDataModel subtype.
 */
package co.classplus.app.data.model.wellenia.liveClasses

import co.classplus.app.data.model.wellenia.CardDataModel
import co.classplus.app.data.model.wellenia.CardResponseModel

class LiveClassesMainResponseModel : CardResponseModel<CardDataModel>()

class LiveClassesNewResponseModel : CardResponseModel<LiveClassesModelNew>()

class LiveClassesModelNew : CardDataModel()
