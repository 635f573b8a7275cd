package app

import android.content.DialogInterface.BUTTON_POSITIVE
import android.os.Looper
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import app.data.AppDataManager
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.time.Duration

/** Shared by the class timing, grading, org setup and SMS coins tests. */
fun prefs() = RuntimeEnvironment.getApplication().getSharedPreferences(AppDataManager.PREFS, 0)

fun ScreenTest.timingOrg() = server.store.getAsJsonObject("timingorg")

fun settle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))

fun retryDialog() = ShadowDialog.getLatestDialog() as? AlertDialog

fun AlertDialog.message() = findViewById<TextView>(android.R.id.message)!!.text.toString()

fun AlertDialog.retry() = getButton(BUTTON_POSITIVE).performClick()
