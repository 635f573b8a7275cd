/*
 * Starts LauncherActivity under Robolectric and prints each button's label with the test server's
 * URL. It checks that there are 12 buttons, then clicks each one and requires that an activity
 * start was recorded.
 */
package app

import co.classplus.app.ui.LauncherActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/** The app's start: the launcher under Robolectric, against the stand-in server; prints its entries. */
class LauncherTest : ScreenTest() {
    @Test
    fun launcherListsTheScreens() {
        val launcher = Robolectric.buildActivity(LauncherActivity::class.java).setup().get()
        val entries = entries(launcher).map { it.text.toString() }
        println("Launcher (backend stand-in at ${server.baseUrl}):")
        entries.forEach { println("  $it") }
        // 12 matches the length of LauncherActivity.entries(); adding or removing a screen means
        // changing this number.
        assertEquals(12, entries.size)
        for (entry in entries(launcher)) {
            entry.performClick()
            assertNotNull(entry.text.toString(), shadowOf(launcher).nextStartedActivity)
        }
    }
}
