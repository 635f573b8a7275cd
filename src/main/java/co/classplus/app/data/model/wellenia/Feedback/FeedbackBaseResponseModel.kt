/*
 * Types the feedback card's answer as CardResponseModel<CardDataModel>, with no fields of its own.
 */
package co.classplus.app.data.model.wellenia.Feedback

import co.classplus.app.data.model.wellenia.CardDataModel
import co.classplus.app.data.model.wellenia.CardResponseModel

class FeedbackBaseResponseModel : CardResponseModel<CardDataModel>()
