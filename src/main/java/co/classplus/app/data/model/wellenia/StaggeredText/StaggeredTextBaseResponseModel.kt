/*
 * Gives the staggered-text card's answer its own type, adding nothing to
 * CardResponseModel<CardDataModel>.
 */
package co.classplus.app.data.model.wellenia.StaggeredText

import co.classplus.app.data.model.wellenia.CardDataModel
import co.classplus.app.data.model.wellenia.CardResponseModel

class StaggeredTextBaseResponseModel : CardResponseModel<CardDataModel>()
