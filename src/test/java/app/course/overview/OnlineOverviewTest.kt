/*
 * Robolectric tests cover OnlineOverviewActivity: cart pricing, payment gateways, placing and
 * signing orders, purchases with retry, publishing, featuring, permissions, batch tabs and
 * deleting a course. openCourse opens the screen and types the course id, and later taps act on
 * that field, so typing a new id partway through a test changes which course the next tap targets.
 * The await extension taps a button when given one and returns a result view's text once it is not
 * empty. A failure shows up either as a toast or as a retry dialog. Retry tests change the store
 * or the fields before calling retry(), to show which arguments the repeated call uses.
 */
package app.course.overview

import android.app.Activity
import android.widget.CheckBox
import app.ScreenTest
import app.data.AppDataManager
import co.classplus.app.R
import com.google.gson.JsonParser
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.shadows.ShadowToast

class OnlineOverviewTest : ScreenTest() {
    private fun openCourse(courseId: Int) = open<OnlineOverviewActivity>(R.string.launcher_online_overview).apply {
        type(R.id.et_course_id, courseId.toString())
    }

    /**
     * A tapId of 0 means no tap, for views filled by a retry or an earlier tap; since any
     * non-empty text passes, a view still holding older text returns it at once.
     */
    private fun Activity.await(id: Int, tapId: Int = 0): String {
        if (tapId != 0) click(tapId)
        idleUntil { text(id).isNotEmpty() }
        return text(id)
    }

    @Test
    fun pricesTheCartFromTheStore() {
        val screen = openCourse(1)
        screen.type(R.id.et_coupon_code, "SAVE10")
        // SAVE10 takes 100 off the 1000 price, leaving a total of 900.
        assertEquals("Price 1000, discount 100, total 900", screen.await(R.id.tv_cart, R.id.btn_cart))
    }

    @Test
    fun createsThePaymentOrderAndListsTheGatewaysOfTheCoursesState() {
        val screen = openCourse(2)
        screen.type(R.id.et_state, "Goa")
        // The gateways for the typed state, Goa, come back as code: name pairs.
        assertEquals("CARD: Card, UPI: UPI", screen.await(R.id.tv_gateways, R.id.btn_gateways))
        screen.type(R.id.et_address_id, "5")
        assertEquals("Order 1, gateway order gw_1, timeout 900 s", screen.await(R.id.tv_order, R.id.btn_order))
        // The stored order carries the typed address id 5, and it has neither a paymentType nor a
        // gatewayCode.
        val order = online().getAsJsonArray("orders")[0].asJsonObject
        assertEquals(5, order["deliveryAddressId"].asInt)
        assertFalse(order.has("paymentType") || order.has("gatewayCode"))
        // With the course id changed to 99, the gateway fetch fails with a toast instead of a
        // dialog.
        screen.type(R.id.et_course_id, "99")
        screen.click(R.id.btn_gateways)
        idleUntil { ShadowToast.getTextOfLatestToast() == "Course 99 not found" }
    }

    @Test
    fun signsOnlyAPlacedOrder() {
        val screen = openCourse(1)
        // No order exists yet, so signing fails with the generic some_error text; after an order
        // is placed, the signature is 64 lowercase hex characters.
        screen.click(R.id.btn_sign)
        idleUntil { ShadowToast.getTextOfLatestToast() != null }
        assertEquals(screen.getString(R.string.some_error), ShadowToast.getTextOfLatestToast())
        screen.await(R.id.tv_order, R.id.btn_order)
        assertTrue(Regex("[0-9a-f]{64}").matches(screen.await(R.id.tv_signed, R.id.btn_sign)))
    }

    @Test
    fun refusesAnUnpaidPurchaseAndRetriesItOncePaid() {
        val screen = openCourse(1)
        screen.type(R.id.et_state, "Goa")
        screen.type(R.id.et_state_key, "GA")
        screen.type(R.id.et_transaction_id, "t1")
        // Asks for the state to be saved as the default, which should happen only after a paid
        // purchase.
        screen.findViewById<CheckBox>(R.id.cb_set_default).isChecked = true
        screen.await(R.id.tv_cart, R.id.btn_cart)
        screen.await(R.id.tv_order, R.id.btn_order)
        screen.click(R.id.btn_purchase)
        idleUntil { retryDialog() != null }
        assertEquals("Payment not received for transaction t1", retryDialog()!!.message())
        // Nothing is saved as the default state while the purchase is still unpaid.
        assertFalse(prefs().contains(AppDataManager.KEY_DEFAULT_STATE))
        server.markPaid("t1")
        retryDialog()!!.retry()
        assertEquals(screen.getString(R.string.course_purchased), screen.await(R.id.tv_purchase))
        // After success the default state is saved as JSON holding the key GA and the name Goa.
        assertTrue(prefs().getString(AppDataManager.KEY_DEFAULT_STATE, "")!!.contains("\"key\":\"GA\",\"name\":\"Goa\""))
        val first = screen.text(R.id.tv_order)
        // A new order reuses t1, which already paid for the first order, so its purchase is
        // refused.
        screen.click(R.id.btn_order)
        idleUntil { screen.text(R.id.tv_order) != first }
        screen.click(R.id.btn_purchase)
        idleUntil { retryDialog()?.message() == "Transaction t1 already paid for another order" }
        // The third order is priced with SAVE10, so its total is 900, and the purchase is refused
        // because the paid amount reads 1000.
        screen.type(R.id.et_coupon_code, "SAVE10")
        screen.type(R.id.et_transaction_id, "t2")
        server.markPaid("t2")
        val second = screen.text(R.id.tv_order)
        screen.click(R.id.btn_order)
        idleUntil { screen.text(R.id.tv_order) != second }
        screen.click(R.id.btn_purchase)
        idleUntil { retryDialog()?.message() == "Amount 1000 is not the order's total 900" }
        // Only the first order is PAID; both refused orders stay CREATED.
        assertEquals(listOf("PAID", "CREATED", "CREATED"), online().getAsJsonArray("orders").map { it.asJsonObject["status"].asString })
    }

    @Test
    fun retriesAnUnpaidInstallmentPurchaseWithItsInstallments() {
        val screen = openCourse(3)
        screen.type(R.id.et_installment_id, "7")
        // Installment numbers are typed as a comma list, and after the retry the order records
        // them as paidInstallments [1,2,3].
        screen.type(R.id.et_installments, "1,2,3")
        screen.type(R.id.et_transaction_id, "t3")
        screen.await(R.id.tv_cart, R.id.btn_cart)
        screen.await(R.id.tv_order, R.id.btn_order)
        screen.click(R.id.btn_purchase)
        idleUntil { retryDialog() != null }
        server.markPaid("t3")
        retryDialog()!!.retry()
        assertEquals(screen.getString(R.string.course_purchased), screen.await(R.id.tv_purchase))
        assertEquals("[1,2,3]", online().getAsJsonArray("orders")[0].asJsonObject["paidInstallments"].toString())
    }

    @Test
    fun pricesTheCartWithTheTypedRedemptionOnlyOnTheCourseItWasClaimedOn() {
        // claim sets up redemption r1 for course 1, so r1 is refused on course 2 and then prices
        // course 1 with a 100 discount.
        claim("c1", 1)
        val screen = openCourse(2)
        screen.type(R.id.et_redemption_id, "r1")
        screen.click(R.id.btn_cart)
        idleUntil { ShadowToast.getTextOfLatestToast() == "Redemption r1 is not your claim for this course" }
        screen.type(R.id.et_course_id, "1")
        assertEquals("Price 1000, discount 100, total 900", screen.await(R.id.tv_cart, R.id.btn_cart))
    }

    @Test
    fun publishesWithThePlanTheModalAsksFor() {
        val screen = openCourse(3)
        // Publishing course 3 first raises a dialog asking for a plan; the plan id is typed while
        // the dialog is open, and retry publishes with plan 7.
        screen.click(R.id.btn_publish)
        idleUntil { retryDialog() != null }
        assertEquals(screen.getString(R.string.online_publish_modal), retryDialog()!!.message())
        screen.type(R.id.et_installment_id, "7")
        retryDialog()!!.retry()
        assertEquals(screen.getString(R.string.online_published), screen.await(R.id.tv_course))
        assertEquals(7, course(3)!!["activeInstallmentId"].asInt)
    }

    @Test
    fun featuresSharesUnfeaturesAndUnpublishesTheCourseAndTheNextOverviewShowsIt() {
        val screen = openCourse(1)
        screen.click(R.id.btn_feature)
        idleUntil { ShadowToast.getTextOfLatestToast() != null }
        assertEquals("Course marked as featured", ShadowToast.getTextOfLatestToast())
        screen.type(R.id.et_permissions, "canResell:1")
        assertEquals("Algebra Basics: published true, featured true, permissions {canResell=1}", screen.await(R.id.tv_course, R.id.btn_permissions))
        screen.click(R.id.btn_unfeature)
        idleUntil { ShadowToast.getTextOfLatestToast() == "Course no longer featured" }
        screen.click(R.id.btn_unpublish)
        idleUntil { screen.text(R.id.tv_course) == "Algebra Basics: published false, featured false, permissions {canResell=1}" }
    }

    @Test
    fun anUnreadablePermissionIsReportedAndNothingIsSent() {
        val screen = openCourse(1)
        // The value yes is not read as a permission, so the whole input is refused and the message
        // names the unreadable entry.
        screen.type(R.id.et_permissions, "canShare:1, canResell:yes")
        screen.click(R.id.btn_permissions)
        assertEquals(screen.getString(R.string.online_permission_unreadable, "canResell:yes"), ShadowToast.getTextOfLatestToast())
        // The loading indicator stays hidden, as no request was started.
        assertFalse(screen.loadingIndicator.isShown)
    }

    @Test
    fun deletesTheCourseAndLoadsItsBatchTabs() {
        val screen = openCourse(1)
        assertEquals("Batch ALG-MORNING: Algebra morning batch", screen.await(R.id.tv_batch_tab, R.id.btn_batch_tab))
        screen.type(R.id.et_batch_code, "ALG-MORNING")
        assertEquals("content, announcements, tests", screen.await(R.id.tv_batch_tabs, R.id.btn_batch_tabs))
        assertEquals(screen.getString(R.string.online_deleted), screen.await(R.id.tv_course, R.id.btn_delete))
        // After the delete, course 1 is gone from the store.
        assertEquals(null, course(1))
    }

    @Test
    fun retriesAFailedPublishWithTheSavedCourseAndPlan() {
        val screen = openCourse(3)
        screen.type(R.id.et_installment_id, "8")
        screen.click(R.id.btn_publish_installment)
        idleUntil { retryDialog() != null }
        assertEquals("Course 3 has no installment plan 8", retryDialog()!!.message())
        // Giving the first installment plan the id 8 means plan 8 exists when the retry runs.
        online().getAsJsonArray("installmentPlans")[0].asJsonObject.addProperty("id", 8)
        retryDialog()!!.retry()
        assertEquals(screen.getString(R.string.online_published), screen.await(R.id.tv_course))
    }

    @Test
    fun retriesEachFailedOwnerCallWithItsSavedArguments() {
        // Course 9 is not in the store at first, so each owner call below fails until the fix step
        // adds it.
        val screen = openCourse(9)
        val courses = server.store.getAsJsonObject("course").getAsJsonArray("courses")
        val stats = JsonParser.parseString("""{"id":9,"name":"Statistics","price":500,"isPublished":true,"isFeatured":true}""").asJsonObject
        // Waits for a dialog that differs by reference from the one before, so a repeated message
        // still counts as a new failure; it checks the message, runs fix, then retries, and by
        // default fix adds the Statistics course.
        fun failThenRetry(tapId: Int, message: String = "Course 9 not found", fix: () -> Unit = { courses.add(stats) }) {
            val before = retryDialog()
            screen.click(tapId)
            idleUntil { retryDialog() !== before }
            assertEquals(message, retryDialog()!!.message())
            fix()
            retryDialog()!!.retry()
        }
        screen.type(R.id.et_permissions, "canResell:1")
        // The field is changed to canResell:0 before the retry, yet the result shows canResell=1,
        // so the retry uses the permissions saved from the failed call.
        failThenRetry(R.id.btn_permissions) { screen.type(R.id.et_permissions, "canResell:0"); courses.add(stats) }
        idleUntil { screen.text(R.id.tv_course) == "Statistics: published true, featured true, permissions {canResell=1}" }
        // Removing the course again before each step makes the next call fail.
        courses.remove(stats)
        failThenRetry(R.id.btn_unpublish)
        idleUntil { screen.text(R.id.tv_course) == "Statistics: published false, featured true, permissions {canResell=1}" }
        courses.remove(stats)
        failThenRetry(R.id.btn_unfeature)
        idleUntil { ShadowToast.getTextOfLatestToast() == "Course no longer featured" }
        val batch = JsonParser.parseString("""{"courseId":9,"batchCode":"STAT","name":"Statistics batch","tabs":["tests"]}""")
        // The batch list has no course-9 batch until fix adds one.
        failThenRetry(R.id.btn_batch_tab, "This course has no batch") { online().getAsJsonArray("batches").add(batch) }
        assertEquals("Batch STAT: Statistics batch", screen.await(R.id.tv_batch_tab))
        screen.type(R.id.et_batch_code, "STATS")
        // The field is switched to ALG-MORNING before the retry, but the result lists the STAT
        // batch's tests tab, so the retry reuses the saved code STATS, which fix gives to that
        // batch.
        failThenRetry(R.id.btn_batch_tabs, "Batch STATS not found") {
            screen.type(R.id.et_batch_code, "ALG-MORNING")
            batch.asJsonObject.addProperty("batchCode", "STATS")
        }
        assertEquals("tests", screen.await(R.id.tv_batch_tabs))
        courses.remove(stats)
        // The delete fails once, and after the retry course 9 is removed from the store.
        failThenRetry(R.id.btn_delete)
        idleUntil { screen.text(R.id.tv_course) == screen.getString(R.string.online_deleted) }
        assertEquals(null, course(9))
    }
}
