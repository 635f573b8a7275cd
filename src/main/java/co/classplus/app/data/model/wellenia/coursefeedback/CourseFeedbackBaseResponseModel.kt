/*
 * Gives the course-feedback card's answer its own type, adding nothing to
 * CardResponseModel<CardDataModel>.
 */
package co.classplus.app.data.model.wellenia.coursefeedback

import co.classplus.app.data.model.wellenia.CardDataModel
import co.classplus.app.data.model.wellenia.CardResponseModel

class CourseFeedbackBaseResponseModel : CardResponseModel<CardDataModel>()
