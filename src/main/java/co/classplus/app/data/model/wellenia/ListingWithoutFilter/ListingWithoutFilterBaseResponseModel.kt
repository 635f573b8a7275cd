/*
 * Gives the listing-without-filter card's answer its own type, adding nothing to
 * CardResponseModel<CardDataModel>.
 */
package co.classplus.app.data.model.wellenia.ListingWithoutFilter

import co.classplus.app.data.model.wellenia.CardDataModel
import co.classplus.app.data.model.wellenia.CardResponseModel

class ListingWithoutFilterBaseResponseModel : CardResponseModel<CardDataModel>()
