/*
 * Tests the offline content list, which loads a course's items page by page into a RecyclerView
 * using filters typed into the screen. It covers paging at the end of the list, filters, 406
 * messages, retry dialogs and keeping or removing items offline. It also covers downloading
 * documents into a viewer or chooser, logging an opened item and buying a course once payment is
 * made. Helpers fill the filter fields and click load, scroll a row into view so its holder
 * exists, and press a button on the latest alert dialog. Most tests change `server.store` before
 * or during the flow to shape the server's answers.
 */
package app.videostore.offlinecontent

import android.content.DialogInterface
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import app.ScreenTest
import app.utils.rx.AppSchedulerProvider
import co.classplus.app.ClassplusApplication
import co.classplus.app.R
import co.classplus.app.data.model.videostore.content.ContentBaseModel
import co.classplus.app.ui.common.pdfview.PdfViewerActivity
import com.google.gson.JsonParser
import io.reactivex.disposables.CompositeDisposable
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File

class ContentListActivityTest : ScreenTest() {
    private fun content() = server.store.getAsJsonObject("content")

    private fun json(text: String) = JsonParser.parseString(text).asJsonObject

    /**
     * The defaults load course 1 with no folder, no state and all items, not only free ones.
     */
    private fun load(course: String = "1", folder: String = "", state: String = "", free: Boolean = false): ContentListActivity {
        val screen = open<ContentListActivity>(R.string.launcher_content)
        screen.findViewById<EditText>(R.id.et_course_id).setText(course)
        screen.findViewById<EditText>(R.id.et_folder_id).setText(folder)
        screen.findViewById<EditText>(R.id.et_state).setText(state)
        screen.findViewById<CheckBox>(R.id.cb_free_only).isChecked = free
        screen.findViewById<Button>(R.id.btn_load).performClick()
        return screen
    }

    private fun ContentListActivity.list() = findViewById<RecyclerView>(R.id.rv_content)

    private fun ContentListActivity.rows() = list().adapter!!.itemCount

    /**
     * Scrolling and then idling the main looper lets the RecyclerView lay out that position.
     * Without this the holder can be null and `!!` throws.
     */
    private fun ContentListActivity.row(position: Int): View {
        list().scrollToPosition(position)
        shadowOf(Looper.getMainLooper()).idle()
        return list().findViewHolderForAdapterPosition(position)!!.itemView
    }

    /**
     * Resetting after the click stops later `getLatestDialog` checks from seeing this dialog.
     */
    private fun clickDialog(which: Int) {
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(which).performClick()
        ShadowDialog.reset()
    }

    @Test
    fun pagesThroughTheCourseAtTheEndOfTheList() {
        val screen = load()
        // The first page gives 20 rows and more pages remain. Scrolling to row 19 loads 5 more,
        // and the presenter then reports no further pages.
        idleUntil { screen.rows() == 20 }
        assertTrue(screen.getPresenter().hasMorePages)
        screen.list().scrollToPosition(19)
        idleUntil { screen.rows() == 25 }
        assertFalse(screen.getPresenter().hasMorePages)
        screen.list().scrollToPosition(24)
        // Scrolling to the last row again must not start another page, so the count stays 25 once
        // loading is over.
        idleUntil { !screen.isLoading() }
        assertEquals(25, screen.rows())
    }

    @Test
    fun filtersByFolderAndFreeOnly() {
        // Folder 10 with free-only checked leaves 3 items.
        val screen = load(folder = "10", free = true)
        idleUntil { screen.rows() == 3 }
    }

    @Test
    fun showsTheServersMessageForA406() {
        // Course 2 in Punjab is answered with a 406, whose message is toasted without a dialog.
        load(course = "2", state = "Punjab")
        idleUntil { ShadowToast.getTextOfLatestToast() == "This course is not sold in Punjab" }
        assertNull(ShadowDialog.getLatestDialog())
    }

    @Test
    fun retryRepeatsTheFailedPageWithoutTheAbsentCourse() {
        // Folder 99 does not exist yet, so the load fails into a dialog. The folder and one item
        // are added before pressing the positive button, and the retried page then shows that one
        // item.
        val screen = load(course = "", folder = "99")
        idleUntil { ShadowDialog.getLatestDialog() != null }
        content().getAsJsonArray("folders").add(json("""{"id": 99, "courseId": 2, "name": "Extra"}"""))
        content().getAsJsonArray("items").add(json("""{"id": 2099, "courseId": 2, "folderId": 99, "name": "Bonus", "contentType": 1}"""))
        clickDialog(DialogInterface.BUTTON_POSITIVE)
        idleUntil { screen.rows() == 1 }
    }

    @Test
    fun keepsAnItemOfflineAndDeletesIt() {
        val screen = load()
        idleUntil { screen.rows() == 20 }
        // The first confirm keeps item 1001 offline with status 0. Pressing and confirming again
        // removes it, and its status reads -1.
        screen.row(0).findViewById<Button>(R.id.btn_download).performClick()
        clickDialog(DialogInterface.BUTTON_POSITIVE)
        assertEquals("Kept offline (status 0)", screen.row(0).findViewById<TextView>(R.id.tv_content_status).text)
        assertEquals(0, screen.dataManager.getOfflineContentStatus("1001"))
        screen.row(0).findViewById<Button>(R.id.btn_download).performClick()
        clickDialog(DialogInterface.BUTTON_POSITIVE)
        assertEquals("Not kept offline", screen.row(0).findViewById<TextView>(R.id.tv_content_status).text)
        assertEquals(-1, screen.dataManager.getOfflineContentStatus("1001"))
    }

    /**
     * Loads course 1, waits for the first page and opens the given row.
     */
    private fun openRow(position: Int): ContentListActivity {
        val screen = load()
        idleUntil { screen.rows() == 20 }
        screen.row(position).findViewById<Button>(R.id.btn_open).performClick()
        return screen
    }

    @Test
    fun downloadsADocumentAndShowsItInTheViewer() {
        // Row 2 is document 1003. After download its status is 3, and the viewer gets its name and
        // the path of a file that starts with the PDF header.
        val screen = openRow(2)
        idleUntil { ShadowToast.getTextOfLatestToast() == "File successfully downloaded" }
        assertEquals(3, screen.dataManager.getOfflineContentStatus("1003"))
        val intent = shadowOf(screen).nextStartedActivity
        assertEquals("Motion in a plane notes", intent.getStringExtra("PARAM_DOC_NAME"))
        assertTrue(File(intent.getStringExtra("PARAM_DOC_FILE")!!).readText().startsWith("%PDF"))
    }

    @Test
    fun opensADocumentWithoutTheFlagInAnotherApp() {
        // Row 3's document lacks the flag, so it goes to a chooser wrapping an intent for
        // "application/pdf".
        val screen = openRow(3)
        idleUntil { ShadowToast.getTextOfLatestToast() == "File successfully downloaded" }
        val chooser = shadowOf(screen).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        assertEquals("application/pdf", chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.type)
    }

    @Test
    fun opensTheRemoteUrlWhenTheDownloadFails() {
        // Removing the first stored file makes the download fail. The viewer then gets the remote
        // attachment URL and the item stays at status -1.
        content().getAsJsonArray("files").remove(0)
        val screen = openRow(2)
        idleUntil { ShadowToast.getTextOfLatestToast() == "Downloading failed, please try again" }
        val viewer = Robolectric.buildActivity(PdfViewerActivity::class.java, shadowOf(screen).nextStartedActivity).setup().get()
        assertEquals("${server.baseUrl}content/attachments/501/plane-motion.pdf", viewer.findViewById<TextView>(R.id.tv_doc_source).text)
        assertEquals(-1, screen.dataManager.getOfflineContentStatus("1003"))
    }

    @Test
    fun logsTheViewAndPostsACourseEventWhenAnItemIsOpened() {
        // Opening row 0 posts one course event, with folder -1 because no folder was chosen, and
        // one access log.
        openRow(0)
        val views = server.store.getAsJsonObject("course").getAsJsonArray("accessLogs")
        idleUntil { content().getAsJsonArray("events").size() == 1 && views.size() == 1 }
        assertEquals(json("""{"folderId": -1, "contentId": 1001, "contentType": 1, "courseId": 1}"""), content().getAsJsonArray("events")[0])
        assertEquals(listOf(1, 1001), listOf("courseId", "contentId").map { views[0].asJsonObject[it].asInt })
    }

    @Test
    fun aFailedCourseEventIsNotShown() {
        val screen = load()
        idleUntil { screen.rows() == 20 }
        // Changing the course id after loading makes the event post for course 2 fail. Nothing
        // appears on screen to wait for, so the test idles for 500 ms of wall time and then checks
        // that no dialog was shown and no event was stored.
        screen.findViewById<EditText>(R.id.et_course_id).setText("2")
        screen.row(0).findViewById<Button>(R.id.btn_open).performClick()
        val end = System.currentTimeMillis() + 500
        idleUntil { System.currentTimeMillis() > end }
        assertNull(ShadowDialog.getLatestDialog())
        assertEquals(0, content().getAsJsonArray("events").size())
    }

    @Test
    fun buysTheCourseOnceThePaymentIsMadeAndKeepsTheDefaultState() {
        // The created order lets the purchase reach payment checking for "pay-7".
        server.store.getAsJsonObject("online").getAsJsonArray("orders").add(json("""{"orderId": "order-7", "totalAmount": 499, "status": "CREATED"}"""))
        val screen = open<ContentListActivity>(R.string.launcher_content)
        mapOf(R.id.et_order_id to "order-7", R.id.et_transaction_id to "pay-7", R.id.et_amount to "499", R.id.et_state to "Delhi", R.id.et_state_key to "DL")
            .forEach { (id, value) -> screen.findViewById<EditText>(id).setText(value) }
        screen.findViewById<CheckBox>(R.id.cb_set_default).isChecked = true
        screen.findViewById<Button>(R.id.btn_buy).performClick()
        idleUntil { retryDialog() != null }
        assertEquals("Payment not received for transaction pay-7", retryDialog()!!.message())
        // The default state stays unset while payment is not received.
        assertNull(screen.dataManager.getStates().defaultState)
        server.markPaid("pay-7")
        clickDialog(DialogInterface.BUTTON_POSITIVE)
        idleUntil { screen.findViewById<TextView>(R.id.tv_purchase_status).text == "Course purchased" }
        // After `markPaid` and retrying through the dialog, the purchase succeeds and the checked
        // box stores "DL" as the default state.
        assertEquals("DL", screen.dataManager.getStates().defaultState!!.key)
    }

    @Test
    fun buildsTheDownloadRowFromTheModel() {
        // Builds the presenter directly, without a screen, with the application's data manager, a
        // scheduler provider and a new `CompositeDisposable`.
        val presenter = OfflineContentPresenterImpl<ContentListView>((RuntimeEnvironment.getApplication() as ClassplusApplication).dataManager, AppSchedulerProvider(), CompositeDisposable())
        val model = ContentBaseModel().apply { duration = "soon"; durationInMiliSecond = 9; isAllowOutSideAppPdfDownload = 1 }
        val document = presenter.buildDownloadModel(model, 7, "/tmp/a.pdf")
        // `duration` comes from the millisecond field (9), not from the text "soon".
        assertEquals(9L, document.duration)
        assertEquals(1, document.allowOutsideAppPdfDownload)
    }
}
