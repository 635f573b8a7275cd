/*
 * Robolectric tests cover ClassTimingActivity, which loads subjects and faculties for a batch,
 * builds time slots for each chosen weekday, and adds or updates classes stored under timing().
 * start opens the screen and types batch id 5. Days are CheckBoxes in ll_days; each checked day
 * gets a row in rv_days whose own rv_timing list holds its slots. pick sets one side of a slot
 * through the TimePickerDialog that the side's click opens. settle runs after clicks so that the
 * nested lists are laid out again before they are read.
 */
package app.tutor.timing

import android.app.TimePickerDialog
import android.content.DialogInterface.BUTTON_POSITIVE
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.ScreenTest
import co.classplus.app.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast.getTextOfLatestToast

class ClassTimingActivityTest : ScreenTest() {
    private lateinit var screen: ClassTimingActivity

    private fun start() {
        screen = open(R.string.launcher_class_timing)
        screen.type(R.id.et_batch_id, "5")
    }

    private fun <T : View> view(id: Int) = screen.findViewById<T>(id)
    private fun children(group: ViewGroup) = (0 until group.childCount).map { group.getChildAt(it) }
    private fun radios(id: Int) = children(view(id)).map { it as RadioButton }
    /**
     * Days are looked up by their position among ll_days' children, and each child is cast to
     * CheckBox.
     */
    private fun day(index: Int) = view<LinearLayout>(R.id.ll_days).getChildAt(index) as CheckBox
    /**
     * These helpers read only the first day row, which is Monday in the tests that use them.
     */
    private fun dayRow() = view<RecyclerView>(R.id.rv_days).getChildAt(0)
    private fun slots() = children(dayRow().findViewById(R.id.rv_timing))
    private fun times() = slots().map {
        "${it.findViewById<TextView>(R.id.tv_day_from_time).text}-${it.findViewById<TextView>(R.id.tv_day_to_time).text}"
    }
    private fun classes() = timing().getAsJsonArray("classes").map { it.asJsonObject }

    /**
     * side is R.id.rl_day_from or R.id.rl_day_to; the dialog is set with updateTime and confirmed
     * with its positive button.
     */
    private fun pick(slot: Int, side: Int, hour: Int, minute: Int) {
        slots()[slot].findViewById<View>(side).performClick()
        (ShadowDialog.getLatestDialog() as TimePickerDialog).apply {
            updateTime(hour, minute)
            getButton(BUTTON_POSITIVE).performClick()
        }
        settle()
    }

    private fun monday(from: Int, to: Int) {
        day(0).performClick()
        settle()
        pick(0, R.id.rl_day_from, from, 0)
        // Sets Monday's first slot to run from the hour given at :00 to the hour given at :30, for
        // example 9:00 to 10:30.
        pick(0, R.id.rl_day_to, to, 30)
    }

    private fun chooseSubject() {
        screen.click(R.id.btn_load_subjects)
        idleUntil { radios(R.id.rg_subjects).size == 2 }
        radios(R.id.rg_subjects)[1].performClick()
        // Choosing the second subject loads its faculties.
        idleUntil { radios(R.id.rg_faculties).isNotEmpty() }
    }

    @Test
    fun loadsSubjectsAndFacultiesAndChoosesALoneOne() {
        start()
        chooseSubject()
        assertEquals(listOf("Maths", "Physics"), radios(R.id.rg_subjects).map { it.text })
        // When there is only one faculty, it is checked without a tap.
        assertTrue(radios(R.id.rg_faculties).single().isChecked)
    }

    @Test
    fun editsTheTimingsOfADay() {
        start()
        monday(9, 10)
        // A new slot starts where the last one ends, 10:30, and runs one hour to 11:30.
        dayRow().findViewById<View>(R.id.tv_add_new).performClick()
        settle()
        assertEquals(listOf("9:00 AM-10:30 AM", "10:30 AM-11:30 AM"), times())
        slots()[0].findViewById<View>(R.id.iv_cancel_class).performClick()
        settle()
        assertEquals(listOf("10:30 AM-11:30 AM"), times())
        // Removing the day unchecks its box and removes its row.
        dayRow().findViewById<View>(R.id.tv_remove_day).performClick()
        settle()
        assertFalse(day(0).isChecked)
        assertEquals(0, view<RecyclerView>(R.id.rv_days).childCount)
    }

    @Test
    @Config(qualifiers = "w411dp-h891dp")
    fun addsTheDaysTimingsAndRetriesFromTheSavedBundle() {
        start()
        chooseSubject()
        monday(9, 10)
        // Days checked after Monday's slot is set are expected to carry the same 09:00 to 10:30
        // slot.
        listOf(2, 4, 6).forEach { day(it).performClick() }
        settle()
        // Removing batch 5 makes adding classes fail; putting it back before retry lets the same
        // request succeed.
        val batch = timing().getAsJsonObject("batches").remove("5")
        screen.click(R.id.btn_add_classes)
        idleUntil { retryDialog() != null }
        assertEquals("Batch 5 not found", retryDialog()!!.message())
        timing().getAsJsonObject("batches").add("5", batch)
        retryDialog()!!.retry()
        idleUntil { getTextOfLatestToast() == "Classes added" }
        // drop(1) skips the class that was already in the store; each new class uses subject 2 and
        // faculty 7, and the later-checked days are stored before Monday.
        assertEquals(listOf("2 09:00-10:30 2/7", "4 09:00-10:30 2/7", "6 09:00-10:30 2/7", "1 09:00-10:30 2/7"), classes().drop(1).map {
            "${it["day"]} ${it["startTime"].asString}-${it["endTime"].asString} ${it["subjectId"]}/${it["facultyId"]}"
        })
    }

    @Test
    fun facultiesComeFromTheLoadedBatchAndRetry() {
        start()
        screen.click(R.id.btn_load_subjects)
        idleUntil { radios(R.id.rg_subjects).size == 2 }
        // The batch id is changed to 9 after subjects load, yet the failure names batch 5, so
        // faculties are requested for the batch the subjects came from.
        screen.type(R.id.et_batch_id, "9")
        val batch = timing().getAsJsonObject("batches").remove("5")
        radios(R.id.rg_subjects)[1].performClick()
        idleUntil { retryDialog() != null }
        assertEquals("Batch 5 not found", retryDialog()!!.message())
        timing().getAsJsonObject("batches").add("5", batch)
        retryDialog()!!.retry()
        idleUntil { radios(R.id.rg_faculties).isNotEmpty() }
    }

    @Test
    fun updatesAClass() {
        start()
        chooseSubject()
        screen.type(R.id.et_class_id, "1")
        screen.type(R.id.et_start_time, "11:00")
        screen.type(R.id.et_end_time, "12:15")
        screen.click(R.id.btn_update_class)
        // The loading indicator is shown while the update runs and hidden again once Class updated
        // appears.
        assertTrue(screen.loadingIndicator.isShown)
        idleUntil { getTextOfLatestToast() == "Class updated" }
        assertFalse(screen.loadingIndicator.isShown)
        val updated = classes()[0]
        // Class 1 now has subject 2, from chooseSubject, and the typed start and end times.
        assertEquals("2 11:00 12:15", "${updated["subjectId"]} ${updated["startTime"].asString} ${updated["endTime"].asString}")
    }

    @Test
    fun aFailedSubjectsLoadEmptiesTheListAndRetries() {
        start()
        screen.type(R.id.et_batch_id, "9")
        screen.click(R.id.btn_load_subjects)
        idleUntil { retryDialog() != null }
        assertEquals("Batch 9 not found", retryDialog()!!.message())
        // A failed subjects load leaves the radio group empty; copying batch 5 under key 9 lets
        // the retry load two subjects.
        assertEquals(0, radios(R.id.rg_subjects).size)
        timing().getAsJsonObject("batches").add("9", timing().getAsJsonObject("batches")["5"])
        retryDialog()!!.retry()
        idleUntil { radios(R.id.rg_subjects).size == 2 }
    }
}
