/*
 * Gives the carousel-events card's answer its own type, adding nothing to
 * CardResponseModel<CardDataModel>.
 */
package co.classplus.app.data.model.wellenia.CarouselEvents

import co.classplus.app.data.model.wellenia.CardDataModel
import co.classplus.app.data.model.wellenia.CardResponseModel

class CarouselEventsBaseResponseModel : CardResponseModel<CardDataModel>()
