/*
 * Types the newer featured carousel's answer as CardResponseModel<CardDataModel>, adding no
 * fields.
 */
package co.classplus.app.data.model.wellenia.carouselFeaturedNew

import co.classplus.app.data.model.wellenia.CardDataModel
import co.classplus.app.data.model.wellenia.CardResponseModel

class CarouselCardNewResponse : CardResponseModel<CardDataModel>()
