/*
 * Types the share card's answer as CardResponseModel<CardDataModel>, with no fields of its own.
 */
package co.classplus.app.data.model.wellenia.ShareCard

import co.classplus.app.data.model.wellenia.CardDataModel
import co.classplus.app.data.model.wellenia.CardResponseModel

class ShareCardBaseResponseModel : CardResponseModel<CardDataModel>()
