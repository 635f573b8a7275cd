package co.classplus.app.data.model.wellenia.safetynet

/** The device-integrity check's config, with the nonce the server issued for it. */
class SafetyNetBaseResponseModel(val data: SafetyNetData? = null)

class SafetyNetData(
    val apiKey: String? = null,
    val nonce: String? = null,
    val isPlayIntegrityOn: Boolean? = null,
    val projectId: String? = null
)
