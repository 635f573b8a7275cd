/*
 * Types this card's answer as CardResponseModel<CardDataModel>, with no fields of its own.
 */
package co.classplus.app.data.model.wellenia.ezcred

import co.classplus.app.data.model.wellenia.CardDataModel
import co.classplus.app.data.model.wellenia.CardResponseModel

class EzCredCardResposeModel : CardResponseModel<CardDataModel>()
