package co.classplus.app.data.model.bundlerecommendation

/** The payload handed to the gateway and its signature. */
class SignedPayloadData(val payload: String? = null, val signature: String? = null)
