/*
 * Tests the home screen, which builds one slot in `home_cards` for each card listed in
 * `server.store` under home.layout, in layout order. Each card has a type, a query and a cache key
 * that names its content under home.content. A card with no data, an empty query or an empty cache
 * key is hidden. A card that fails to load is hidden too, but its error goes to a retry dialog.
 * The tests also cover schedules that depend on the signed-in user type and student, saving chosen
 * sub-categories with a progress bar, and the integrity check's recorded verdict.
 */
package app.wellenia

import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import app.ScreenTest
import app.data.AppDataManager
import app.data.DataManager
import co.classplus.app.ClassplusApplication
import co.classplus.app.R
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.shadows.ShadowToast

class HomeActivityTest : ScreenTest() {
    /**
     * Both getters read `server.store` again on each access, so they see changes made during a
     * test.
     */
    private val home get() = server.store.getAsJsonObject("home")
    private val content get() = home.getAsJsonObject("content")

    /** Replaces the home layout; each card is "TYPE|query|cacheKey". */
    private fun layout(vararg cards: String) = home.add("layout", JsonArray().apply {
        // Each card text must split into at least three parts for the destructuring.
        // "INFO_1||info-1" gives an empty query.
        cards.map { it.split('|') }.forEach { (type, query, cacheKey) ->
            add(JsonObject().apply {
                addProperty("type", type)
                addProperty("query", query)
                addProperty("cacheKey", cacheKey)
            })
        }
    })

    private fun signIn(userType: Int, studentId: Int) {
        // `commit` writes the preferences synchronously before the screen is opened.
        prefs().edit().putInt(AppDataManager.KEY_USER_TYPE, userType).putInt(AppDataManager.KEY_STUDENT_ID, studentId).commit()
    }

    private fun openHome(): HomeActivity = open(R.string.launcher_home)
    /**
     * Beyond the last child `getChildAt` returns null, so a detached empty `TextView` stands in.
     * Waits can then poll slots that do not exist yet without throwing.
     */
    private fun HomeActivity.slot(index: Int) = findViewById<LinearLayout>(R.id.home_cards).getChildAt(index) as TextView? ?: TextView(this)

    @Test
    fun opensHomeAndFillsEveryCardKindInItsSlot() {
        val keys = home.getAsJsonArray("layout").map { it.asJsonObject["cacheKey"].asString }
        val screen = openHome()
        val slots = screen.findViewById<LinearLayout>(R.id.home_cards)
        // Waits for one slot per cache key and for text in every slot, since cards fill in one at
        // a time.
        idleUntil { slots.childCount == keys.size && keys.indices.all { screen.slot(it).text.isNotEmpty() } }
        keys.forEachIndexed { index, key ->
            val title = content.getAsJsonObject(key).getAsJsonObject("data")["title"].asString
            assertEquals(key, View.VISIBLE, screen.slot(index).visibility)
            assertTrue(key, screen.slot(index).text.contains(title))
        }
    }

    @Test
    fun hidesCardWithoutDataAndRetriesFailedCardIntoItsSlot() {
        // "continue-1" has no "data", so its slot is hidden. "text-list-9" has no content at all,
        // which fails that card and opens the retry dialog.
        content.add("continue-1", JsonParser.parseString("""{"kind": "continue"}"""))
        layout("INFO_1|q|info-1", "CONTINUE|q|continue-1", "TEXT_LIST|q|text-list-9")
        val screen = openHome()
        idleUntil {
            retryDialog() != null && screen.slot(0).text.isNotEmpty() &&
                screen.slot(1).visibility == View.GONE && screen.slot(2).visibility == View.GONE
        }
        assertEquals("No text-list card content for text-list-9", retryDialog()!!.message())

        content.add("text-list-9", JsonParser.parseString("""{"kind": "text-list", "data": {"title": "Fresh list"}}"""))
        retryDialog()!!.retry()
        // The retry fills only slot 2, and the card with no data stays hidden.
        idleUntil { screen.slot(2).visibility == View.VISIBLE }
        assertTrue(screen.slot(2).text.contains("Fresh list"))
        assertEquals(View.GONE, screen.slot(1).visibility)
    }

    @Test
    fun hidesCardWithEmptyQueryOrCacheKeyWithoutAsking() {
        // The first card has an empty query and the second an empty cache key. Both are hidden
        // without a request, so no dialog appears. Slot 2 is waited on because it is the one card
        // that loads.
        layout("INFO_1||info-1", "TEXT_LIST|q|", "FIXED|q|fixed-1")
        val screen = openHome()
        idleUntil { screen.slot(2).text.isNotEmpty() }
        assertEquals(View.GONE, screen.slot(0).visibility)
        assertEquals(View.GONE, screen.slot(1).visibility)
        assertNull(retryDialog())
    }

    @Test
    fun scheduleCardShowsTheUsersOwnItemsWhenNoStudentIsSelected() {
        layout("MY_SCHEDULE|q|my-schedule-1")
        val screen = openHome()
        // With no user type or student set, the card shows the user's own schedule and the screen
        // labels the user as a student.
        idleUntil { screen.slot(0).text.contains("Algebra class") }
        assertTrue(screen.slot(0).text.contains("Your schedule"))
        assertEquals(screen.getString(R.string.home_user_student), screen.findViewById<TextView>(R.id.home_user_type).text)
    }

    @Test
    fun tutorActingForAStudentSeesThatStudentsSchedule() {
        signIn(userType = DataManager.USER_TYPE_TUTOR, studentId = 7)
        // Student 7's schedule is added so that a tutor acting for student 7 sees it instead of
        // their own.
        home.getAsJsonObject("schedule").add("7", JsonParser.parseString("""[{"title": "Physics class", "subtitle": "Today 12:00"}]"""))
        layout("MY_SCHEDULE|q|my-schedule-1")
        val screen = openHome()
        idleUntil { screen.slot(0).text.contains("Physics class") }
        assertFalse(screen.slot(0).text.contains("Algebra class"))
        assertEquals(screen.getString(R.string.home_user_tutor), screen.findViewById<TextView>(R.id.home_user_type).text)
    }

    @Test
    fun failedScheduleItemsAreReportedInTheCardWithRetry() {
        signIn(userType = DataManager.USER_TYPE_STUDENT, studentId = 9)
        layout("MY_SCHEDULE|q|my-schedule-1")
        val screen = openHome()
        idleUntil { retryDialog() != null }
        // Student 9 has no schedule. The card shows the failure text and the dialog gives the
        // server's message.
        assertTrue(screen.slot(0).text.contains(screen.getString(R.string.home_schedule_failed)))
        assertEquals("No schedule for student 9", retryDialog()!!.message())
        home.getAsJsonObject("schedule").add("9", JsonParser.parseString("""[{"title": "Chemistry class", "subtitle": "Today 15:00"}]"""))
        // Keeps the card view before retrying, so the wait proves that this same view is filled.
        val card = screen.slot(0)
        retryDialog()!!.retry()
        idleUntil { card.text.contains("Chemistry class") }
    }

    @Test
    fun savesChosenSubCategoriesWithProgress() {
        // An empty layout leaves only the category controls in play.
        layout()
        val screen = openHome()
        screen.findViewById<EditText>(R.id.home_category).setText("5")
        screen.findViewById<EditText>(R.id.home_sub_categories).setText("51, 52")
        screen.findViewById<CheckBox>(R.id.home_sub_categories_selected).isChecked = true
        screen.findViewById<View>(R.id.home_save_categories).performClick()
        val progress = screen.findViewById<ProgressBar>(R.id.home_progress)
        // The progress bar shows at once on click and hides after the saved toast.
        assertEquals(View.VISIBLE, progress.visibility)
        idleUntil { ShadowToast.getTextOfLatestToast() == screen.getString(R.string.home_categories_saved) }
        assertEquals(View.GONE, progress.visibility)
        // Every sub-category stored under category 5 must be marked selected.
        assertTrue(home.getAsJsonObject("categories").getAsJsonArray("5").all { it.asJsonObject["isSelected"].asInt == 1 })
    }

    @Test
    fun keepsIntegrityConfigAndRunsTheCheck() {
        layout()
        openHome()
        val verdicts = home.getAsJsonObject("integrity").getAsJsonArray("verdicts")
        idleUntil { verdicts.size() == 1 }
        val config = ClassplusApplication.getInstance().safetyNetResponse
        // The nonce sent with the verdict must be the one held in the application's integrity
        // config.
        assertEquals(config.nonce, verdicts[0].asJsonObject["nonce"].asString)
        assertEquals("play-integrity:stand-in-project", verdicts[0].asJsonObject["provider"].asString)
    }
}
