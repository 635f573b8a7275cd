package app.course.overview

import android.app.Activity
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import app.ScreenTest
import app.data.AppDataManager
import app.message
import app.prefs
import app.retry
import app.retryDialog
import co.classplus.app.R
import com.google.gson.JsonParser
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.shadows.ShadowToast

/** Typing, tapping and reading on the two online course screens. */
fun Activity.type(id: Int, text: String) = findViewById<EditText>(id).setText(text)
fun Activity.tap(id: Int) = findViewById<android.view.View>(id).performClick()
fun Activity.text(id: Int) = findViewById<TextView>(id).text.toString()
fun ScreenTest.online() = server.store.getAsJsonObject("online")
fun ScreenTest.course(id: Int) = server.store.getAsJsonObject("course").getAsJsonArray("courses")
    .map { it.asJsonObject }.firstOrNull { it["id"].asInt == id }
fun ScreenTest.claim(couponId: String, courseId: Int) = server.store.getAsJsonObject("course").getAsJsonArray("redeems").run {
    add(JsonParser.parseString("""{"id": "r${size() + 1}", "couponId": "$couponId", "courseId": $courseId, "state": "CLAIMED"}"""))
}

class OnlineOverviewTest : ScreenTest() {
    private fun screen(courseId: Int) = open<OnlineOverviewActivity>(R.string.launcher_online_overview).apply {
        type(R.id.et_course_id, courseId.toString())
    }

    private fun Activity.await(id: Int, tapId: Int = 0): String {
        if (tapId != 0) tap(tapId)
        idleUntil { text(id).isNotEmpty() }
        return text(id)
    }

    @Test
    fun pricesTheCartFromTheStoreLeavingAbsentFieldsOut() {
        val s = screen(1)
        s.type(R.id.et_coupon_code, "SAVE10")
        s.type(R.id.et_state, "Goa")
        assertEquals("Price 1000, discount 100, total 900", s.await(R.id.tv_cart, R.id.btn_cart))
        val cart = online().getAsJsonArray("carts")[0].asJsonObject
        assertEquals("Goa", cart["state"].asString)
        assertEquals(1, cart["checkoutPayload"].asInt)
        assertFalse(cart.has("deliveryAddressId") || cart.has("installmentId") || cart.has("installmentNumbers"))
    }

    @Test
    fun createsThePaymentOrderAndListsTheGatewaysOfTheCoursesState() {
        val s = screen(2)
        s.type(R.id.et_state, "Goa")
        assertEquals("CARD: Card, UPI: UPI", s.await(R.id.tv_gateways, R.id.btn_gateways))
        s.type(R.id.et_address_id, "5")
        assertEquals("Order 1, gateway order gw_1, timeout 900 s", s.await(R.id.tv_order, R.id.btn_order))
        val order = online().getAsJsonArray("orders")[0].asJsonObject
        assertEquals(5, order["deliveryAddressId"].asInt)
        assertFalse(order.has("paymentType") || order.has("gatewayCode"))
        s.type(R.id.et_course_id, "99")
        s.tap(R.id.btn_gateways)
        idleUntil { ShadowToast.getTextOfLatestToast() == "Course 99 not found" }
    }

    @Test
    fun signsOnlyAPlacedOrder() {
        val s = screen(1)
        s.tap(R.id.btn_sign)
        idleUntil { ShadowToast.getTextOfLatestToast() != null }
        assertEquals(s.getString(R.string.some_error), ShadowToast.getTextOfLatestToast())
        s.await(R.id.tv_order, R.id.btn_order)
        assertTrue(Regex("[0-9a-f]{64}").matches(s.await(R.id.tv_signed, R.id.btn_sign)))
    }

    @Test
    fun refusesAnUnpaidPurchaseAndRetriesItOncePaid() {
        val s = screen(1)
        s.type(R.id.et_state, "Goa")
        s.type(R.id.et_state_key, "GA")
        s.type(R.id.et_transaction_id, "t1")
        s.findViewById<CheckBox>(R.id.cb_set_default).isChecked = true
        s.await(R.id.tv_cart, R.id.btn_cart)
        s.await(R.id.tv_order, R.id.btn_order)
        s.tap(R.id.btn_purchase)
        idleUntil { retryDialog() != null }
        assertEquals("Payment not received for transaction t1", retryDialog()!!.message())
        assertFalse(prefs().contains(AppDataManager.KEY_DEFAULT_STATE))
        server.markPaid("t1")
        retryDialog()!!.retry()
        assertEquals(s.getString(R.string.course_purchased), s.await(R.id.tv_purchase))
        assertTrue(prefs().getString(AppDataManager.KEY_DEFAULT_STATE, "")!!.contains("\"key\":\"GA\",\"name\":\"Goa\""))
        val first = s.text(R.id.tv_order)
        s.tap(R.id.btn_order)
        idleUntil { s.text(R.id.tv_order) != first }
        s.tap(R.id.btn_purchase)
        idleUntil { retryDialog()?.message() == "Transaction t1 already paid for another order" }
        s.type(R.id.et_coupon_code, "SAVE10")
        s.type(R.id.et_transaction_id, "t2")
        server.markPaid("t2")
        val second = s.text(R.id.tv_order)
        s.tap(R.id.btn_order)
        idleUntil { s.text(R.id.tv_order) != second }
        s.tap(R.id.btn_purchase)
        idleUntil { retryDialog()?.message() == "Amount 1000 is not the order's total 900" }
        assertEquals(listOf("PAID", "CREATED", "CREATED"), online().getAsJsonArray("orders").map { it.asJsonObject["status"].asString })
    }

    @Test
    fun pricesTheCartWithTheTypedRedemptionOnlyOnTheCourseItWasClaimedOn() {
        claim("c1", 1)
        val s = screen(2)
        s.type(R.id.et_redemption_id, "r1")
        s.tap(R.id.btn_cart)
        idleUntil { ShadowToast.getTextOfLatestToast() == "Redemption r1 is not your claim for this course" }
        s.type(R.id.et_course_id, "1")
        assertEquals("Price 1000, discount 100, total 900", s.await(R.id.tv_cart, R.id.btn_cart))
    }

    @Test
    fun publishesWithThePlanTheModalAsksFor() {
        val s = screen(3)
        s.tap(R.id.btn_publish)
        idleUntil { retryDialog() != null }
        assertEquals(s.getString(R.string.online_publish_modal), retryDialog()!!.message())
        s.type(R.id.et_installment_id, "7")
        retryDialog()!!.retry()
        assertEquals(s.getString(R.string.online_published), s.await(R.id.tv_course))
        assertEquals(7, course(3)!!["activeInstallmentId"].asInt)
    }

    @Test
    fun featuresSharesUnfeaturesAndUnpublishesTheCourseAndTheNextOverviewShowsIt() {
        val s = screen(1)
        s.tap(R.id.btn_feature)
        idleUntil { ShadowToast.getTextOfLatestToast() != null }
        assertEquals("Course marked as featured", ShadowToast.getTextOfLatestToast())
        s.type(R.id.et_permissions, "canResell:1")
        assertEquals("Algebra Basics: published true, featured true, permissions {canResell=1}", s.await(R.id.tv_course, R.id.btn_permissions))
        s.tap(R.id.btn_unfeature)
        idleUntil { ShadowToast.getTextOfLatestToast() == "Course no longer featured" }
        s.tap(R.id.btn_unpublish)
        idleUntil { s.text(R.id.tv_course) == "Algebra Basics: published false, featured false, permissions {canResell=1}" }
    }

    @Test
    fun anUnreadablePermissionIsReportedAndNothingIsSent() {
        val s = screen(1)
        s.type(R.id.et_permissions, "canShare:1, canResell:yes")
        s.tap(R.id.btn_permissions)
        assertEquals(s.getString(R.string.online_permission_unreadable, "canResell:yes"), ShadowToast.getTextOfLatestToast())
        assertFalse(s.loadingShown)
    }

    @Test
    fun deletesTheCourseAndLoadsItsBatchTabs() {
        val s = screen(1)
        assertEquals("Batch ALG-MORNING: Algebra morning batch", s.await(R.id.tv_batch_tab, R.id.btn_batch_tab))
        s.type(R.id.et_batch_code, "ALG-MORNING")
        assertEquals("content, announcements, tests", s.await(R.id.tv_batch_tabs, R.id.btn_batch_tabs))
        assertEquals(s.getString(R.string.online_deleted), s.await(R.id.tv_course, R.id.btn_delete))
        assertEquals(null, course(1))
    }

    @Test
    fun retriesAFailedPublishWithTheSavedCourseAndPlan() {
        val s = screen(3)
        s.type(R.id.et_installment_id, "8")
        s.tap(R.id.btn_publish_installment)
        idleUntil { retryDialog() != null }
        assertEquals("Course 3 has no installment plan 8", retryDialog()!!.message())
        online().getAsJsonArray("installmentPlans")[0].asJsonObject.addProperty("id", 8)
        retryDialog()!!.retry()
        assertEquals(s.getString(R.string.online_published), s.await(R.id.tv_course))
    }

    @Test
    fun retriesEachFailedOwnerCallWithItsSavedArguments() {
        val s = screen(9)
        val courses = server.store.getAsJsonObject("course").getAsJsonArray("courses")
        val stats = JsonParser.parseString("""{"id":9,"name":"Statistics","price":500,"isPublished":true,"isFeatured":true}""").asJsonObject
        fun failThenRetry(tapId: Int, message: String = "Course 9 not found", fix: () -> Unit = { courses.add(stats) }) {
            val before = retryDialog()
            s.tap(tapId)
            idleUntil { retryDialog() !== before }
            assertEquals(message, retryDialog()!!.message())
            fix()
            retryDialog()!!.retry()
        }
        s.type(R.id.et_permissions, "canResell:1")
        failThenRetry(R.id.btn_permissions) { s.type(R.id.et_permissions, "canResell:0"); courses.add(stats) }
        idleUntil { s.text(R.id.tv_course) == "Statistics: published true, featured true, permissions {canResell=1}" }
        courses.remove(stats)
        failThenRetry(R.id.btn_unpublish)
        idleUntil { s.text(R.id.tv_course) == "Statistics: published false, featured true, permissions {canResell=1}" }
        courses.remove(stats)
        failThenRetry(R.id.btn_unfeature)
        idleUntil { ShadowToast.getTextOfLatestToast() == "Course no longer featured" }
        val batch = JsonParser.parseString("""{"courseId":9,"batchCode":"STAT","name":"Statistics batch","tabs":["tests"]}""")
        failThenRetry(R.id.btn_batch_tab, "This course has no batch") { online().getAsJsonArray("batches").add(batch) }
        assertEquals("Batch STAT: Statistics batch", s.await(R.id.tv_batch_tab))
        s.type(R.id.et_batch_code, "STATS")
        failThenRetry(R.id.btn_batch_tabs, "Batch STATS not found") {
            s.type(R.id.et_batch_code, "ALG-MORNING")
            batch.asJsonObject.addProperty("batchCode", "STATS")
        }
        assertEquals("tests", s.await(R.id.tv_batch_tabs))
        courses.remove(stats)
        failThenRetry(R.id.btn_delete)
        idleUntil { s.text(R.id.tv_course) == s.getString(R.string.online_deleted) }
        assertEquals(null, course(9))
    }
}
