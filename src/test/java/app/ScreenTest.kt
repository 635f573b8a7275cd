package app

import android.app.Activity
import android.content.Context
import android.content.DialogInterface.BUTTON_POSITIVE
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.ScrollView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import org.robolectric.RuntimeEnvironment
import app.data.AppDataManager
import co.classplus.app.ui.LauncherActivity
import com.google.gson.JsonParser
import org.junit.After
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import stubs.server.StubServer
import java.util.concurrent.TimeUnit

/** Runs each test against a fresh stand-in server that the app's base URL setting points at. */
@RunWith(RobolectricTestRunner::class)
abstract class ScreenTest {
    lateinit var server: StubServer

    @Before
    fun startServer() {
        server = StubServer().start()
        prefs().edit().putString(AppDataManager.KEY_BASE_URL, server.baseUrl).commit()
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

    /** Lets calls in flight answer, then runs the main looper 100 ms on. */
    fun settle() {
        Thread.sleep(150)
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS)
    }

    /** The launcher's entries, in order. */
    fun entries(launcher: LauncherActivity): List<Button> {
        val list = (launcher.findViewById<ViewGroup>(android.R.id.content).getChildAt(0) as ScrollView)
            .getChildAt(0) as LinearLayout
        return (0 until list.childCount).map { list.getChildAt(it) as Button }
    }

    /** Starts the app, taps the launcher entry labelled [label], and starts the screen it opens. */
    fun <T : Activity> open(label: Int): T {
        val launcher = Robolectric.buildActivity(LauncherActivity::class.java).setup().get()
        return open(launcher, entries(launcher).first { it.text == launcher.getString(label) })
    }

    /** Taps the launcher's [entry] and starts the screen it opens. */
    @Suppress("UNCHECKED_CAST")
    fun <T : Activity> open(launcher: LauncherActivity, entry: Button): T {
        entry.performClick()
        val intent = shadowOf(launcher).nextStartedActivity
        val screen = Class.forName(intent.component!!.className) as Class<T>
        return Robolectric.buildActivity(screen, intent).setup().get()
    }

    /** Typing, tapping and reading on a screen. */
    fun Activity.type(id: Int, text: String) = findViewById<EditText>(id).setText(text)
    fun Activity.click(id: Int) = findViewById<View>(id).performClick()
    fun Activity.text(id: Int) = findViewById<TextView>(id).text.toString()

    fun prefs() = RuntimeEnvironment.getApplication().getSharedPreferences(AppDataManager.PREFS, Context.MODE_PRIVATE)

    /** The latest dialog: the failure's message with Retry. */
    fun retryDialog() = ShadowDialog.getLatestDialog() as? AlertDialog
    fun AlertDialog.message() = findViewById<TextView>(android.R.id.message)!!.text.toString()
    fun AlertDialog.retry() = getButton(BUTTON_POSITIVE).performClick()

    /** The stand-in's store areas and rows the tests read and seed. */
    fun timing() = server.store.getAsJsonObject("timing")
    fun grading() = server.store.getAsJsonObject("grading")
    fun org() = server.store.getAsJsonObject("org")
    fun online() = server.store.getAsJsonObject("online")
    fun course(id: Int) = server.store.getAsJsonObject("course").getAsJsonArray("courses")
        .map { it.asJsonObject }.firstOrNull { it["id"].asInt == id }
    fun claim(couponId: String, courseId: Int) = server.store.getAsJsonObject("course").getAsJsonArray("redeems").run {
        add(JsonParser.parseString("""{"id": "r${size() + 1}", "couponId": "$couponId", "courseId": $courseId, "state": "CLAIMED"}"""))
    }
}
