package app.ui.bundle

import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.view.View
import android.widget.EditText
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import app.ScreenTest
import app.coupon.CouponActivity
import app.course.overview.claim
import app.data.AppDataManager
import co.classplus.app.R
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

class CouponBundleScreenTest : ScreenTest() {
    private lateinit var screen: Activity

    private fun prefs() = RuntimeEnvironment.getApplication().getSharedPreferences(AppDataManager.PREFS, Context.MODE_PRIVATE).edit()

    private fun type(id: Int, text: String) = screen.findViewById<EditText>(id)!!.setText(text)

    private fun click(id: Int) = screen.findViewById<View>(id).performClick()

    private fun text(id: Int) = screen.findViewById<TextView>(id).text.toString()

    private fun await(id: Int, expected: String) = idleUntil { text(id) == expected }

    private fun openBundle(id: String = "b1"): BundleOverviewActivity {
        screen = open<BundleOverviewActivity>(R.string.launcher_bundle)
        type(R.id.et_bundle_id, id)
        click(R.id.btn_open_bundle)
        return screen as BundleOverviewActivity
    }

    private fun claimFlat200() = claim("c2", 11)

    @Test
    fun looksUpCouponByCode() {
        screen = open<CouponActivity>(R.string.launcher_coupon)
        type(R.id.et_coupon_code, "SAVE10")
        click(R.id.btn_find_coupon)
        await(R.id.tv_coupon, "Coupon c1")
        type(R.id.et_coupon_code, "NOPE")
        click(R.id.btn_find_coupon)
        await(R.id.tv_coupon, "No coupon with the code NOPE")
    }

    @Test
    fun showsBundleOrEmptyState() {
        openBundle()
        await(R.id.tv_bundle, "Science combo\nPhysics\nChemistry")
        type(R.id.et_bundle_id, "b9")
        click(R.id.btn_open_bundle)
        idleUntil { screen.findViewById<View>(R.id.tv_empty).visibility == View.VISIBLE }
        assertEquals("", text(R.id.tv_bundle))
    }

    @Test
    fun couponBodyErrorShowsItsFirstMessage() {
        screen = open<CouponActivity>(R.string.launcher_coupon)
        click(R.id.btn_find_coupon)
        idleUntil { ShadowToast.getTextOfLatestToast() == "Variable \"\$code\" of required type \"String!\" was not provided." }
        assertEquals("", text(R.id.tv_coupon))
    }

    @Test
    fun bundleBodyErrorsTakePriorityOverData() {
        server.store.getAsJsonObject("course").getAsJsonArray("courses").removeAll { it.asJsonObject["id"].asInt == 12 }
        openBundle()
        idleUntil { ShadowToast.getTextOfLatestToast() == "Course 12 of this bundle is no longer sold" }
        assertEquals("", text(R.id.tv_bundle))
    }

    @Test
    fun pricesBundleWithClaimedCoupon() {
        claimFlat200()
        openBundle()
        await(R.id.tv_bundle, "Science combo\nPhysics\nChemistry")
        click(R.id.btn_prices)
        await(R.id.tv_prices, "Price 1600, discount 200, to pay 1400 Coupon FLAT200 applied: you save 200")
    }

    @Test
    fun offersStoredStates() {
        openBundle()
        val group = screen.findViewById<RadioGroup>(R.id.rg_states)
        assertEquals(listOf("Delhi", "Goa", "Karnataka", "Kerala"), (0 until group.childCount).map { (group.getChildAt(it) as RadioButton).text })
    }

    @Test
    fun buysBundleAtThePriceShownOnceThePaymentIsMade() {
        server.store.getAsJsonObject("chatbundle").getAsJsonArray("bundles")
            .add(JsonParser.parseString("""{"id": "b2", "name": "Maths combo", "courseIds": [2, 1]}"""))
        claim("c1", 1)
        openBundle("b2")
        await(R.id.tv_bundle, "Maths combo\nGeometry\nAlgebra Basics")
        click(R.id.btn_prices)
        await(R.id.tv_prices, "Price 1800, discount 100, to pay 1700 Coupon SAVE10 applied: you save 100")
        screen.findViewById<RadioGroup>(R.id.rg_states).getChildAt(1).performClick()
        click(R.id.btn_buy)
        await(R.id.tv_order, "Order 1: CREATED")
        type(R.id.et_transaction_id, "pay_1")
        click(R.id.btn_confirm)
        idleUntil { ShadowDialog.getLatestDialog() != null }
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals("Payment not received for transaction pay_1", dialog.findViewById<TextView>(android.R.id.message)!!.text.toString())
        server.markPaid("pay_1")
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        await(R.id.tv_subscribed, "The bundle is yours")
        val order = server.store.getAsJsonObject("online").getAsJsonArray("orders")[0].asJsonObject
        assertEquals(listOf("PAID", "Goa", "1700"), listOf("status", "state", "totalAmount").map { order[it].asString })
    }

    @Test
    fun buildsRequestBodies() {
        prefs().putString(AppDataManager.KEY_ACCESS_TOKEN, "t1").commit()
        val presenter = openBundle().presenter
        val variables = presenter.buildVariables("12", hashSetOf(3, 7))!!
        assertEquals("t1", variables["token"].asString)
        assertEquals("12", variables["courseIds"].asJsonArray[0].asString)
        assertEquals(setOf("12", "3", "7"), variables["courseIds"].asJsonArray.map { it.asJsonPrimitive.also { p -> assert(p.isString) }.asString }.toSet())
        val purchase = presenter.buildPurchaseBody(hashSetOf(11), null, "r1", 1400L, "FLAT200", 1)!!
        assertEquals(JsonParser.parseString("""{"courseList": [11], "redemptionId": "r1", "currentAmount": 1400, "couponCode": "FLAT200", "isCouponApplied": 1, "orderId": null}"""), purchase)
        val payment = presenter.buildPaymentBody("order_1", "pay_1", 1400L, "Goa", 1, "r1", "FLAT200")!!
        assertEquals(listOf("orderId", "state", "paymentTransactionId", "totalAmount", "isCouponApplied", "redemptionId", "couponCode"), payment.keySet().toList())
        screen = open<CouponActivity>(R.string.launcher_coupon)
        val coupon: JsonObject = (screen as CouponActivity).presenter.buildCouponRequest("SAVE10")
        assertEquals(JsonParser.parseString("""{"token": "t1", "code": "SAVE10"}"""), coupon["variables"])
    }
}
