/*
 * Tests the organisation setup screen, which loads user details and organisation details, fetches
 * the settings for a typed org code and stores parts of them in preferences. Failed organisation
 * lookups go through a retry dialog. An `OrgViewModel` outlives a recreated activity, so a retry
 * dialog pending at rotation reappears on the new screen. The last test checks the order of
 * fallbacks the view model uses to pick a country code.
 */
package app.ui.orgsetup

import android.content.ContextWrapper
import android.telephony.TelephonyManager
import androidx.lifecycle.ViewModelProvider
import app.ScreenTest
import app.data.AppDataManager.Companion.KEY_LOGIN_MODE
import app.data.AppDataManager.Companion.KEY_ORG_SETTINGS
import app.data.AppDataManager.Companion.KEY_TIME_FORMAT
import co.classplus.app.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

class OrgSetupActivityTest : ScreenTest() {
    private lateinit var screen: OrgSetupActivity
    /**
     * The organisation line expected on screen: name followed by code in brackets.
     */
    private val org = "Bright Minds Academy (BRIGHT)"

    @Test
    fun showsTheOrgAndUserAndSavesTheSettings() {
        // Login mode 1, committed before opening, makes the screen show "Logged in".
        prefs().edit().putInt(KEY_LOGIN_MODE, 1).commit()
        screen = open(R.string.launcher_org_setup)
        // User and organisation details arrive separately, so the wait covers both before any
        // assertion.
        idleUntil { screen.text(R.id.tv_user_details).isNotEmpty() && screen.text(R.id.tv_org_details) == org }
        assertEquals("Logged in", screen.text(R.id.tv_logged_in))
        assertTrue(screen.text(R.id.tv_user_details).contains("\"name\":\"Meera Iyer\""))
        screen.type(R.id.et_org_code, "bright")
        screen.click(R.id.btn_org_settings)
        idleUntil { screen.text(R.id.tv_org_settings).isNotEmpty() }
        assertEquals("Bright Minds Academy, times as hh:mm a, prices in INR", screen.text(R.id.tv_org_settings))
        // Saving settings stores the time format on its own and the whole settings JSON, which
        // includes "dateTimeStamp".
        assertEquals("hh:mm a", prefs().getString(KEY_TIME_FORMAT, null))
        assertTrue(prefs().getString(KEY_ORG_SETTINGS, "")!!.contains("dateTimeStamp"))
    }

    @Test
    fun anOrgDetailsErrorIsRetriedThroughTheErrorHandler() {
        // Without "org" the lookup fails: the error text fills the details view and a retry dialog
        // opens. The entry is put back before retrying, so the retry succeeds.
        val saved = org().remove("org")
        screen = open(R.string.launcher_org_setup)
        idleUntil { retryDialog() != null }
        assertEquals("Organization not found", screen.text(R.id.tv_org_details))
        org().add("org", saved)
        retryDialog()!!.retry()
        idleUntil { screen.text(R.id.tv_org_details) == org }
    }

    @Test
    fun afterARotationTheRetryShowsOnTheNewScreen() {
        val saved = org().remove("org")
        // `setup()` then `recreate()` mimics a configuration change such as a rotation, destroying
        // the first activity and creating a new one.
        val controller = Robolectric.buildActivity(OrgSetupActivity::class.java).setup()
        idleUntil { retryDialog() != null }
        val model = ViewModelProvider(controller.get()).get(OrgViewModel::class.java)
        screen = controller.recreate().get()
        // The view model must be the same instance after recreation; the pending retry is held
        // there.
        assertSame(model, ViewModelProvider(screen).get(OrgViewModel::class.java))
        // Walks the dialog's context chain through each `ContextWrapper` base context. The wait
        // ends only when the chain reaches the new screen, proving the dialog was shown again on
        // the recreated activity.
        idleUntil { generateSequence(retryDialog()?.context) { (it as? ContextWrapper)?.baseContext }.contains(screen) }
        org().add("org", saved)
        retryDialog()!!.retry()
        idleUntil { screen.text(R.id.tv_org_details) == org }
    }

    @Test
    fun aUserThatDoesNotParseIsAFailure() {
        // A user without "name" fails to parse and is shown as "Error Occurred".
        org().getAsJsonObject("user").remove("name")
        screen = open(R.string.launcher_org_setup)
        idleUntil { screen.text(R.id.tv_user_details) == "Error Occurred" }
    }

    @Test
    fun theCountryIsTheNetworksThenTheSimsThenIN() {
        screen = open(R.string.launcher_org_setup)
        val model = ViewModelProvider(screen).get(OrgViewModel::class.java)
        val phone = shadowOf(screen.getSystemService(TelephonyManager::class.java))
        // No country set gives "IN". A SIM country "us" then wins, and a network country "gb" wins
        // over the SIM, returned in the case it was set.
        assertEquals("IN", model.getCountryCode(screen))
        phone.setSimCountryIso("us")
        assertEquals("us", model.getCountryCode(screen))
        phone.setNetworkCountryIso("gb")
        assertEquals("gb", model.getCountryCode(screen))
    }
}
