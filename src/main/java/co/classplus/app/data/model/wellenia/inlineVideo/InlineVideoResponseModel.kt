/*
 * Types the inline-video card's answer as CardResponseModel<CardDataModel>, with no fields of its
 * own.
 */
package co.classplus.app.data.model.wellenia.inlineVideo

import co.classplus.app.data.model.wellenia.CardDataModel
import co.classplus.app.data.model.wellenia.CardResponseModel

class InlineVideoResponseModel : CardResponseModel<CardDataModel>()
