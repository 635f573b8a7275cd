/*
 * Types the web-view card's answer as CardResponseModel<CardDataModel>, with no fields of its own.
 */
package co.classplus.app.data.model.wellenia.webview

import co.classplus.app.data.model.wellenia.CardDataModel
import co.classplus.app.data.model.wellenia.CardResponseModel

class WebViewBaseResponseModel : CardResponseModel<CardDataModel>()
