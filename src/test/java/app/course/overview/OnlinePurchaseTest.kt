package app.course.overview

import android.widget.CheckBox
import app.ScreenTest
import app.message
import app.retry
import app.retryDialog
import co.classplus.app.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.shadows.ShadowToast

class OnlinePurchaseTest : ScreenTest() {
    private fun screen(courseId: Int) = open<OnlinePurchaseActivity>(R.string.launcher_online_purchase).apply {
        type(R.id.et_course_id, courseId.toString())
    }

    private fun OnlinePurchaseActivity.await(id: Int, tapId: Int = 0): String {
        if (tapId != 0) tap(tapId)
        idleUntil { text(id).isNotEmpty() }
        return text(id)
    }

    @Test
    fun showsTheOverviewAndTheCouponPrices() {
        val s = screen(1)
        assertEquals("Algebra Basics, 1000 (null)", s.await(R.id.tv_overview, R.id.btn_overview))
        assertEquals("2 coupons available: 1000 - 0 = 1000", s.await(R.id.tv_coupons, R.id.btn_coupons))
    }

    @Test
    fun buysWithTheClaimedCouponsRedemption() {
        claim("c1", 1)
        val s = screen(1)
        s.type(R.id.et_transaction_id, "t1")
        assertEquals("Coupon SAVE10 applied: you save 100: 1000 - 100 = 900", s.await(R.id.tv_coupons, R.id.btn_coupons))
        assertEquals("Price 1000, discount 100, total 900", s.await(R.id.tv_cart, R.id.btn_cart))
        s.await(R.id.tv_order, R.id.btn_order)
        server.markPaid("t1")
        assertEquals(s.getString(R.string.course_purchased), s.await(R.id.tv_purchase, R.id.btn_purchase))
        assertEquals(listOf("r1", "r1"), listOf("carts", "orders").map { online().getAsJsonArray(it)[0].asJsonObject["redemptionId"].asString })
    }

    @Test
    fun pricesTheChosenInstallmentsLessTheCoupon() {
        val s = screen(3)
        s.type(R.id.et_installment_id, "7")
        s.type(R.id.et_installments, "1,2")
        s.type(R.id.et_coupon_code, "FLAT200")
        assertEquals("Price 1100, discount 200, total 900", s.await(R.id.tv_cart, R.id.btn_cart))
    }

    @Test
    fun placesTheOrderWithoutInstallmentNumbersAndFetchesTheGatewaysOfItsState() {
        val s = screen(3)
        s.type(R.id.et_installment_id, "7")
        s.type(R.id.et_installments, "1")
        assertEquals("Order 1, gateway order gw_1, timeout 900 s", s.await(R.id.tv_order, R.id.btn_order))
        val order = online().getAsJsonArray("orders")[0].asJsonObject
        assertEquals(7, order["installmentId"].asInt)
        assertFalse(order.has("installmentNumbers") || order.has("checkoutPayload"))
        order.addProperty("state", "Goa")
        assertEquals("CARD: Card, UPI: UPI", s.await(R.id.tv_gateways, R.id.btn_gateways))
        online().getAsJsonArray("orders").remove(order)
        s.tap(R.id.btn_gateways)
        idleUntil { ShadowToast.getTextOfLatestToast() == "Order 1 not found" }
    }

    @Test
    fun signsThePayloadOfThePlacedOrder() {
        val s = screen(2)
        s.await(R.id.tv_order, R.id.btn_order)
        assertTrue(Regex("[0-9a-f]{64}").matches(s.await(R.id.tv_signed, R.id.btn_sign)))
    }

    @Test
    fun refusesAnUnpaidPurchaseAndRetriesItFromTheBundle() {
        val s = screen(1)
        s.type(R.id.et_state, "Kerala")
        s.type(R.id.et_transaction_id, "t9")
        s.findViewById<CheckBox>(R.id.cb_set_default).isChecked = true
        s.await(R.id.tv_cart, R.id.btn_cart)
        s.await(R.id.tv_order, R.id.btn_order)
        s.tap(R.id.btn_purchase)
        idleUntil { retryDialog() != null }
        assertEquals("Payment not received for transaction t9", retryDialog()!!.message())
        server.markPaid("t9")
        retryDialog()!!.retry()
        assertEquals(s.getString(R.string.course_purchased), s.await(R.id.tv_purchase))
        val order = online().getAsJsonArray("orders")[0].asJsonObject
        assertEquals(listOf("PAID", "t9", "Kerala"), listOf("status", "paymentTransactionId", "state").map { order[it].asString })
        assertEquals("Algebra Basics, 1000 (Kerala)", s.await(R.id.tv_overview, R.id.btn_overview))
    }
}
