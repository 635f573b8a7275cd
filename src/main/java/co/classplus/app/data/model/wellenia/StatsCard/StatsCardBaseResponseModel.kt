/*
 * Types the stats card's answer as CardResponseModel<CardDataModel>, with no fields of its own.
 */
package co.classplus.app.data.model.wellenia.StatsCard

import co.classplus.app.data.model.wellenia.CardDataModel
import co.classplus.app.data.model.wellenia.CardResponseModel

class StatsCardBaseResponseModel : CardResponseModel<CardDataModel>()
