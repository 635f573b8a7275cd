package co.classplus.app.data.model.videostore.overview

/** The server's answer to confirming a paid cart; it may carry a message to show instead. */
class SubscribeCartResponseModel(val subscribeCartDataModel: SubscribeCartDataModel? = null) {
    class SubscribeCartDataModel(val showMessage: Boolean? = null, val messageText: String? = null)
}
