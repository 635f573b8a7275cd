/*
 * Types the text-list card's answer as CardResponseModel<CardDataModel>, with no fields of its
 * own.
 */
package co.classplus.app.data.model.wellenia.TextList

import co.classplus.app.data.model.wellenia.CardDataModel
import co.classplus.app.data.model.wellenia.CardResponseModel

class TextListBaseResponseModel : CardResponseModel<CardDataModel>()
