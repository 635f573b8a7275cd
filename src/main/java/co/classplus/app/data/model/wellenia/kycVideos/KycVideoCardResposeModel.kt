/*
 * Types the KYC-video card's answer as CardResponseModel<CardDataModel>, with no fields of its
 * own.
 */
package co.classplus.app.data.model.wellenia.kycVideos

import co.classplus.app.data.model.wellenia.CardDataModel
import co.classplus.app.data.model.wellenia.CardResponseModel

class KycVideoCardResposeModel : CardResponseModel<CardDataModel>()
