/*
 * Tests the grading screen, which loads the grades as JSON text into an editable field and saves
 * the edited text back to the fake server. `startAndEditGradeA` waits for the load and then
 * renames grade "A" to "A+", so every test begins with an unsaved edit. The tests cover a
 * successful save and reload, a rejected save that is retried, text that is not JSON and so never
 * leaves the screen, and a 406 on load that produces no dialog.
 */
package app.ui.grading

import android.widget.EditText
import app.ScreenTest
import co.classplus.app.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Test
import org.robolectric.shadows.ShadowToast

class GradingActivityTest : ScreenTest() {
    private lateinit var screen: GradingActivity

    /**
     * Looks the field up on every call; the helpers below call it after each text change.
     */
    private fun grades() = screen.findViewById<EditText>(R.id.et_grades)

    private fun startAndEditGradeA() {
        screen = open(R.string.launcher_grading)
        // Waits until the quoted name "A" is present, so the replace below has something to
        // change.
        idleUntil { grades().text.contains("\"A\"") }
        grades().setText(grades().text.toString().replace("\"A\"", "\"A+\""))
    }

    @Test
    fun showsAndChangesTheGrades() {
        startAndEditGradeA()
        screen.click(R.id.btn_save_grades)
        idleUntil { ShadowToast.getTextOfLatestToast() == "Grades updated" }
        // Emptying the field means the wait only passes once the screen writes the grades back
        // into it, and that text must carry the saved "A+".
        grades().setText("")
        idleUntil { grades().text.contains("\"A+\"") }
    }

    @Test
    fun retriesAFailedUpdateFromItsSavedJson() {
        startAndEditGradeA()
        // Raising 100 to 110 puts a range above 100, which the server rejects.
        grades().setText(grades().text.toString().replace("100", "110"))
        screen.click(R.id.btn_save_grades)
        idleUntil { retryDialog() != null }
        val failed = retryDialog()!!
        assertEquals("Each grade needs a name and a range within 0-100", failed.message())
        // The range is fixed before retrying, yet the retry fails with the same message. This
        // shows the retry resends the JSON captured at the first attempt, not the field's current
        // text.
        grades().setText(grades().text.toString().replace("110", "100"))
        failed.retry()
        idleUntil { retryDialog() !== failed }
        assertEquals(failed.message(), retryDialog()!!.message())
    }

    @Test
    fun anEmptyOrCutOffTextIsShownAndNotSent() {
        startAndEditGradeA()
        // Both an empty text and the first 20 characters are invalid JSON. The check runs
        // synchronously with no idling, so the toast appears and the loading indicator never
        // shows, meaning no request starts.
        for (text in listOf("", grades().text.substring(0, 20))) {
            grades().setText(text)
            screen.click(R.id.btn_save_grades)
            assertEquals(screen.getString(R.string.grades_not_json), ShadowToast.getTextOfLatestToast())
            assertFalse(screen.loadingIndicator.isShown)
        }
    }

    @Test
    fun a406IsNotReported() {
        // Without "grades" the load fails with a 406, going by the test's name. Once loading ends,
        // no retry dialog may exist.
        grading().remove("grades")
        screen = open(R.string.launcher_grading)
        idleUntil { !screen.loadingIndicator.isShown }
        assertNull(retryDialog())
    }
}
