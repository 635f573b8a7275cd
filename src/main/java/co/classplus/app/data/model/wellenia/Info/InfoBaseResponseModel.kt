/*
 * Types the info card's answer as CardResponseModel<CardDataModel>, with no fields of its own.
 */
package co.classplus.app.data.model.wellenia.Info

import co.classplus.app.data.model.wellenia.CardDataModel
import co.classplus.app.data.model.wellenia.CardResponseModel

class InfoBaseResponseModel : CardResponseModel<CardDataModel>()
