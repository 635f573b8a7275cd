/*
 * Types the purchase-course card's answer with its own CardDataModel subtype, which adds no
 * fields.
 */
package co.classplus.app.data.model.wellenia.purchaseCourse

import co.classplus.app.data.model.wellenia.CardDataModel
import co.classplus.app.data.model.wellenia.CardResponseModel

class PurchaseCourseResponseModel : CardResponseModel<PurchaseCourseDataModel>()

class PurchaseCourseDataModel : CardDataModel()
