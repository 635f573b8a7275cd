// Stand-in for the device-integrity (attestation) service: no Play Integrity or SafetyNet service is
// reached. The device is attested as passing at once, and the verdict goes to the backend with the
// nonce the backend issued, as a real attestation's token would.
package app.utils

import app.data.DataManager
import com.google.gson.JsonObject
import io.reactivex.schedulers.Schedulers

object SafetyNetHelper {
    fun runIntegrityCheck(dataManager: DataManager, apiKey: String, nonce: String, isPlayIntegrityOn: Boolean?, projectId: String) {
        val verdict = JsonObject().apply {
            addProperty("nonce", nonce)
            addProperty("provider", if (isPlayIntegrityOn == true) "play-integrity:$projectId" else "safety-net:$apiKey")
            addProperty("verdict", "MEETS_DEVICE_INTEGRITY")
        }
        dataManager.verifyIntegrity(dataManager.accessToken, verdict)
            .subscribeOn(Schedulers.io())
            .subscribe({}, {})
    }
}
