package app

import android.app.Activity
import android.content.Context
import android.view.ViewGroup
import android.widget.Button
import android.widget.ScrollView
import android.widget.LinearLayout
import org.robolectric.RuntimeEnvironment
import app.data.AppDataManager
import co.classplus.app.ui.LauncherActivity
import org.junit.After
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import stubs.server.StubServer

/** Runs each test against a fresh stand-in server that the app's base URL setting points at. */
@RunWith(RobolectricTestRunner::class)
abstract class ScreenTest {
    lateinit var server: StubServer

    @Before
    fun startServer() {
        server = StubServer().start()
        RuntimeEnvironment.getApplication()
            .getSharedPreferences(AppDataManager.PREFS, Context.MODE_PRIVATE).edit()
            .putString(AppDataManager.KEY_BASE_URL, server.baseUrl).commit()
    }

    @After
    fun stopServer() = server.stop()

    /** Runs the main looper until [done] holds (the calls answer on background threads). */
    fun idleUntil(timeoutMs: Long = 5000, done: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMs
        while (!done()) {
            check(System.currentTimeMillis() < end) { "timed out" }
            ShadowLooper.idleMainLooper()
            Thread.sleep(5)
        }
    }

    /** The launcher's entries, in order. */
    fun entries(launcher: LauncherActivity): List<Button> {
        val list = (launcher.findViewById<ViewGroup>(android.R.id.content).getChildAt(0) as ScrollView)
            .getChildAt(0) as LinearLayout
        return (0 until list.childCount).map { list.getChildAt(it) as Button }
    }

    /** Starts the app, taps the launcher entry labelled [label], and starts the screen it opens. */
    @Suppress("UNCHECKED_CAST")
    fun <T : Activity> open(label: Int): T {
        val launcher = Robolectric.buildActivity(LauncherActivity::class.java).setup().get()
        entries(launcher).first { it.text == launcher.getString(label) }.performClick()
        val intent = shadowOf(launcher).nextStartedActivity
        val screen = Class.forName(intent.component!!.className) as Class<T>
        return Robolectric.buildActivity(screen, intent).setup().get()
    }
}
