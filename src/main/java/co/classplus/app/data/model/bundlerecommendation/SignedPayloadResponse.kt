package co.classplus.app.data.model.bundlerecommendation

/** The payment-signing service's answer; [data] is null when it signed nothing. */
class SignedPayloadResponse(val data: SignedPayloadData? = null)
