/*
 * Names CardResponseModel typed to CardDataModel for the action carousel card, adding nothing.
 */
package co.classplus.app.data.model.wellenia.ActionCarousel

import co.classplus.app.data.model.wellenia.CardDataModel
import co.classplus.app.data.model.wellenia.CardResponseModel

class ActionCarouselBaseResponseModel : CardResponseModel<CardDataModel>()
