/*
 * Types the fixed card's answer as CardResponseModel<CardDataModel>, with no fields of its own.
 */
package co.classplus.app.data.model.wellenia.Fixed

import co.classplus.app.data.model.wellenia.CardDataModel
import co.classplus.app.data.model.wellenia.CardResponseModel

class FixedBaseResponseModel : CardResponseModel<CardDataModel>()
