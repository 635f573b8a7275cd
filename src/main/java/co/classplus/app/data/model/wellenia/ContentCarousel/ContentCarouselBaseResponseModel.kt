/*
 * Gives the content-carousel card's answer its own type, adding nothing to
 * CardResponseModel<CardDataModel>.
 */
package co.classplus.app.data.model.wellenia.ContentCarousel

import co.classplus.app.data.model.wellenia.CardDataModel
import co.classplus.app.data.model.wellenia.CardResponseModel

class ContentCarouselBaseResponseModel : CardResponseModel<CardDataModel>()
