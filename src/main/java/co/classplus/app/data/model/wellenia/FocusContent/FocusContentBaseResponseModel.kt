/*
 * Types the focus-content card's answer as CardResponseModel<CardDataModel>, adding no fields.
 */
package co.classplus.app.data.model.wellenia.FocusContent

import co.classplus.app.data.model.wellenia.CardDataModel
import co.classplus.app.data.model.wellenia.CardResponseModel

class FocusContentBaseResponseModel : CardResponseModel<CardDataModel>()
