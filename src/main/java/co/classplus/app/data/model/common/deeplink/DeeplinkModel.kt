package co.classplus.app.data.model.common.deeplink

/** Where a link leads; [paramOne] names the category it opens. */
class DeeplinkModel(val paramOne: String? = null)
