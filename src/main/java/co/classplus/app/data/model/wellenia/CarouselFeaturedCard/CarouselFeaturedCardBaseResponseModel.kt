/*
 * Gives the featured-carousel card's answer its own type, adding nothing to
 * CardResponseModel<CardDataModel>.
 */
package co.classplus.app.data.model.wellenia.CarouselFeaturedCard

import co.classplus.app.data.model.wellenia.CardDataModel
import co.classplus.app.data.model.wellenia.CardResponseModel

class CarouselFeaturedCardBaseResponseModel : CardResponseModel<CardDataModel>()
