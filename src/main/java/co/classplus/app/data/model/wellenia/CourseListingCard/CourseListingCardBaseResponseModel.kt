/*
 * Gives the course-listing card's answer its own type, adding nothing to
 * CardResponseModel<CardDataModel>.
 */
package co.classplus.app.data.model.wellenia.CourseListingCard

import co.classplus.app.data.model.wellenia.CardDataModel
import co.classplus.app.data.model.wellenia.CardResponseModel

class CourseListingCardBaseResponseModel : CardResponseModel<CardDataModel>()
