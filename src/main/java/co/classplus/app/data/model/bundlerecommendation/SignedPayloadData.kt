package co.classplus.app.data.model.bundlerecommendation

/** The gateway payload's signature. */
class SignedPayloadData(val signature: String? = null)
