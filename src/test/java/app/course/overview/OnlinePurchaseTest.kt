/*
 * Robolectric tests take OnlinePurchaseActivity through a course purchase: overview, coupons,
 * cart, order, gateways, signing and the purchase itself. As in the overview tests, openCourse
 * types the course id and await taps an optional button, then returns a result view's text once it
 * is not empty. The JSON under online, together with the claim and markPaid helpers, sets up
 * claimed coupons and paid transactions before the step that relies on them.
 */
package app.course.overview

import android.widget.CheckBox
import app.ScreenTest
import co.classplus.app.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.shadows.ShadowToast

class OnlinePurchaseTest : ScreenTest() {
    private fun openCourse(courseId: Int) = open<OnlinePurchaseActivity>(R.string.launcher_online_purchase).apply {
        type(R.id.et_course_id, courseId.toString())
    }

    private fun OnlinePurchaseActivity.await(id: Int, tapId: Int = 0): String {
        if (tapId != 0) click(tapId)
        idleUntil { text(id).isNotEmpty() }
        return text(id)
    }

    @Test
    fun showsTheOverviewAndTheCouponPrices() {
        val screen = openCourse(1)
        // The bracket shows the saved state; it reads null until a purchase saves one with
        // set-default checked, and Kerala after the last test's purchase.
        assertEquals("Algebra Basics, 1000 (null)", screen.await(R.id.tv_overview, R.id.btn_overview))
        assertEquals("2 coupons available: 1000 - 0 = 1000", screen.await(R.id.tv_coupons, R.id.btn_coupons))
    }

    @Test
    fun buysWithTheClaimedCouponsRedemption() {
        claim("c1", 1)
        val screen = openCourse(1)
        screen.type(R.id.et_transaction_id, "t1")
        // With a claim on course 1, the coupon step applies SAVE10 by itself and prices 1000 less
        // 100.
        assertEquals("Coupon SAVE10 applied: you save 100: 1000 - 100 = 900", screen.await(R.id.tv_coupons, R.id.btn_coupons))
        assertEquals("Price 1000, discount 100, total 900", screen.await(R.id.tv_cart, R.id.btn_cart))
        screen.await(R.id.tv_order, R.id.btn_order)
        server.markPaid("t1")
        assertEquals(screen.getString(R.string.course_purchased), screen.await(R.id.tv_purchase, R.id.btn_purchase))
        // The placed order keeps the claimed redemption id r1.
        assertEquals("r1", online().getAsJsonArray("orders")[0].asJsonObject["redemptionId"].asString)
    }

    @Test
    fun pricesTheChosenInstallmentsLessTheCoupon() {
        val screen = openCourse(3)
        screen.type(R.id.et_installment_id, "7")
        screen.type(R.id.et_installments, "1,2")
        screen.type(R.id.et_coupon_code, "FLAT200")
        // Installments 1 and 2 of plan 7 come to 1100, and FLAT200 takes 200 off, leaving 900.
        assertEquals("Price 1100, discount 200, total 900", screen.await(R.id.tv_cart, R.id.btn_cart))
    }

    @Test
    fun placesTheOrderWithoutInstallmentNumbersAndFetchesTheGatewaysOfItsState() {
        val screen = openCourse(3)
        screen.type(R.id.et_installment_id, "7")
        screen.type(R.id.et_installments, "1")
        assertEquals("Order 1, gateway order gw_1, timeout 900 s", screen.await(R.id.tv_order, R.id.btn_order))
        val order = online().getAsJsonArray("orders")[0].asJsonObject
        assertEquals(7, order["installmentId"].asInt)
        // The order records the plan id 7, but not the installment numbers or a checkout payload.
        assertFalse(order.has("installmentNumbers") || order.has("checkoutPayload"))
        // The gateways are looked up from the order's state, so a state is added to the stored
        // order first.
        order.addProperty("state", "Goa")
        assertEquals("CARD: Card, UPI: UPI", screen.await(R.id.tv_gateways, R.id.btn_gateways))
        // Once the order is deleted, the same tap fails with a toast naming order 1.
        online().getAsJsonArray("orders").remove(order)
        screen.click(R.id.btn_gateways)
        idleUntil { ShadowToast.getTextOfLatestToast() == "Order 1 not found" }
    }

    @Test
    fun signsThePayloadOfThePlacedOrder() {
        val screen = openCourse(2)
        screen.await(R.id.tv_order, R.id.btn_order)
        assertTrue(Regex("[0-9a-f]{64}").matches(screen.await(R.id.tv_signed, R.id.btn_sign)))
    }

    @Test
    fun refusesAnUnpaidPurchaseAndRetriesItFromTheBundle() {
        val screen = openCourse(1)
        screen.type(R.id.et_state, "Kerala")
        screen.type(R.id.et_transaction_id, "t9")
        // Checked so that the purchase saves Kerala as the default state, which the overview then
        // shows.
        screen.findViewById<CheckBox>(R.id.cb_set_default).isChecked = true
        screen.await(R.id.tv_cart, R.id.btn_cart)
        screen.await(R.id.tv_order, R.id.btn_order)
        screen.click(R.id.btn_purchase)
        idleUntil { retryDialog() != null }
        assertEquals("Payment not received for transaction t9", retryDialog()!!.message())
        server.markPaid("t9")
        retryDialog()!!.retry()
        assertEquals(screen.getString(R.string.course_purchased), screen.await(R.id.tv_purchase))
        val order = online().getAsJsonArray("orders")[0].asJsonObject
        assertEquals(listOf("PAID", "t9", "Kerala"), listOf("status", "paymentTransactionId", "state").map { order[it].asString })
        // Opening the overview again after the purchase shows the saved state in brackets.
        assertEquals("Algebra Basics, 1000 (Kerala)", screen.await(R.id.tv_overview, R.id.btn_overview))
    }
}
