/*
 * Gives the carousel-with-text card's answer its own type, adding nothing to
 * CardResponseModel<CardDataModel>.
 */
package co.classplus.app.data.model.wellenia.CarouselCardsWithText

import co.classplus.app.data.model.wellenia.CardDataModel
import co.classplus.app.data.model.wellenia.CardResponseModel

class CarouselCardsWithTextBaseResponseModel : CardResponseModel<CardDataModel>()
