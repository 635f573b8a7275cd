/*
 * Gives the empty-resource card's answer its own type, adding nothing to
 * CardResponseModel<CardDataModel>.
 */
package co.classplus.app.data.model.wellenia.EmptyResource

import co.classplus.app.data.model.wellenia.CardDataModel
import co.classplus.app.data.model.wellenia.CardResponseModel

class EmptyResourceBaseResponseModel : CardResponseModel<CardDataModel>()
