/*
 * Types a stats-tiles card's answer with its own CardDataModel subtype, which adds no fields.
 */
package co.classplus.app.data.model.wellenia.statsTilesCards

import co.classplus.app.data.model.wellenia.CardDataModel
import co.classplus.app.data.model.wellenia.CardResponseModel

class StatsTilesResponseModel : CardResponseModel<StatsTilesData>()

class StatsTilesData : CardDataModel()
