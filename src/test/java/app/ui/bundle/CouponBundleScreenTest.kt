/*
 * Robolectric screen tests for the coupon lookup and bundle screens, run against a fake server
 * whose data lives in the JSON tree `server.store`. Each test can change that tree first, then
 * opens a screen, types into fields and clicks buttons. It then waits with `idleUntil` until a
 * view's text, a toast or a retry dialog shows the expected outcome. `screen` is reassigned by
 * every `open`, so helpers that read it always act on the screen opened last.
 */
package app.ui.bundle

import android.app.Activity
import android.view.View
import android.widget.RadioButton
import android.widget.RadioGroup
import app.ScreenTest
import app.coupon.CouponActivity
import app.data.AppDataManager
import co.classplus.app.R
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.shadows.ShadowToast

class CouponBundleScreenTest : ScreenTest() {
    private lateinit var screen: Activity

    /**
     * Polls until the view's text equals `expected` exactly. It reads `screen` on every poll, so
     * it follows whichever screen was assigned last.
     */
    private fun await(id: Int, expected: String) = idleUntil { screen.text(id) == expected }

    /**
     * Opens the bundle overview through its launcher entry, types the bundle id and clicks open,
     * with "b1" as the default bundle. The cast holds because `open` was asked for a
     * `BundleOverviewActivity`.
     */
    private fun openBundle(id: String = "b1"): BundleOverviewActivity {
        screen = open<BundleOverviewActivity>(R.string.launcher_bundle)
        screen.type(R.id.et_bundle_id, id)
        screen.click(R.id.btn_open_bundle)
        return screen as BundleOverviewActivity
    }

    /**
     * `pricesBundleWithClaimedCoupon` expects coupon "c2" to be the FLAT200 coupon that takes 200
     * off.
     */
    private fun claimFlat200() = claim("c2", 11)

    @Test
    fun looksUpCouponByCode() {
        screen = open<CouponActivity>(R.string.launcher_coupon)
        screen.type(R.id.et_coupon_code, "SAVE10")
        screen.click(R.id.btn_find_coupon)
        await(R.id.tv_coupon, "Coupon c1")
        screen.type(R.id.et_coupon_code, "NOPE")
        screen.click(R.id.btn_find_coupon)
        // An unknown code is reported in the same text view, not through a toast or dialog.
        await(R.id.tv_coupon, "No coupon with the code NOPE")
    }

    @Test
    fun showsBundleOrEmptyState() {
        openBundle()
        await(R.id.tv_bundle, "Science combo\nPhysics\nChemistry")
        screen.type(R.id.et_bundle_id, "b9")
        screen.click(R.id.btn_open_bundle)
        // Bundle "b9" does not exist, so the empty view turns visible and the bundle text is
        // cleared rather than left from "b1".
        idleUntil { screen.findViewById<View>(R.id.tv_empty).visibility == View.VISIBLE }
        assertEquals("", screen.text(R.id.tv_bundle))
    }

    @Test
    fun failedBundleIsReportedAndRetried() {
        // An empty id leaves the request path as "/bundles/" with no id. The fake server has no
        // route for that path, so the failure goes to the retry dialog.
        openBundle("")
        idleUntil { retryDialog() != null }
        val first = retryDialog()!!
        assertEquals("No route for GET /bundles/", first.message())
        first.retry()
        // Compares by identity, so the wait only ends when a new dialog replaces the first. This
        // shows that retry really sent the request again and that it failed the same way.
        idleUntil { retryDialog() !== first }
        assertEquals("No route for GET /bundles/", retryDialog()!!.message())
    }

    @Test
    fun couponBodyErrorShowsItsFirstMessage() {
        screen = open<CouponActivity>(R.string.launcher_coupon)
        // No code is typed, so the query goes out without its required variable. The first message
        // in the error body becomes the toast and no coupon is shown.
        screen.click(R.id.btn_find_coupon)
        idleUntil { ShadowToast.getTextOfLatestToast() == "Variable \"\$code\" of required type \"String!\" was not provided." }
        assertEquals("", screen.text(R.id.tv_coupon))
    }

    @Test
    fun bundleBodyErrorsTakePriorityOverData() {
        // Removing course 12 leaves bundle "b1" pointing at a missing course. The body error is
        // toasted, and any partial data must not reach the bundle text.
        server.store.getAsJsonObject("course").getAsJsonArray("courses").removeAll { it.asJsonObject["id"].asInt == 12 }
        openBundle()
        idleUntil { ShadowToast.getTextOfLatestToast() == "Course 12 of this bundle is no longer sold" }
        assertEquals("", screen.text(R.id.tv_bundle))
    }

    @Test
    fun pricesBundleWithClaimedCoupon() {
        claimFlat200()
        openBundle()
        await(R.id.tv_bundle, "Science combo\nPhysics\nChemistry")
        screen.click(R.id.btn_prices)
        // The claimed coupon prices the bundle as 1600 minus 200, giving 1400 to pay.
        await(R.id.tv_prices, "Price 1600, discount 200, to pay 1400 Coupon FLAT200 applied: you save 200")
    }

    @Test
    fun offersStoredStates() {
        openBundle()
        val group = screen.findViewById<RadioGroup>(R.id.rg_states)
        // The radio buttons follow the order of the stored states;
        // `buysBundleAtThePriceShownOnceThePaymentIsMade` relies on index 1 being Goa.
        assertEquals(listOf("Delhi", "Goa", "Karnataka", "Kerala"), (0 until group.childCount).map { (group.getChildAt(it) as RadioButton).text })
    }

    @Test
    fun buysBundleAtThePriceShownOnceThePaymentIsMade() {
        // Course names are listed in the order of `courseIds`, so [2, 1] shows Geometry before
        // Algebra Basics.
        server.store.getAsJsonObject("bundle").getAsJsonArray("bundles")
            .add(JsonParser.parseString("""{"id": "b2", "name": "Maths combo", "courseIds": [2, 1]}"""))
        claim("c1", 1)
        openBundle("b2")
        await(R.id.tv_bundle, "Maths combo\nGeometry\nAlgebra Basics")
        screen.click(R.id.btn_prices)
        // 1800 minus the 100 from SAVE10 gives 1700, and the stored order total must match this
        // amount.
        await(R.id.tv_prices, "Price 1800, discount 100, to pay 1700 Coupon SAVE10 applied: you save 100")
        screen.findViewById<RadioGroup>(R.id.rg_states).getChildAt(1).performClick()
        screen.click(R.id.btn_buy)
        await(R.id.tv_order, "Order 1: CREATED")
        screen.type(R.id.et_transaction_id, "pay_1")
        screen.click(R.id.btn_confirm)
        // Confirming before the server marks "pay_1" paid fails into the retry dialog. After
        // `markPaid`, retrying that same dialog succeeds.
        idleUntil { retryDialog() != null }
        assertEquals("Payment not received for transaction pay_1", retryDialog()!!.message())
        server.markPaid("pay_1")
        retryDialog()!!.retry()
        await(R.id.tv_subscribed, "The bundle is yours")
        val order = online().getAsJsonArray("orders")[0].asJsonObject
        // The order records the state picked at index 1 and the price shown, as strings.
        assertEquals(listOf("PAID", "Goa", "1700"), listOf("status", "state", "totalAmount").map { order[it].asString })
    }

    @Test
    fun buildsRequestBodies() {
        prefs().edit().putString(AppDataManager.KEY_ACCESS_TOKEN, "t1").commit()
        // The token comes from the access-token preference committed above. The first course id is
        // followed by the set's ids, whose order a hash set does not fix.
        val variables = openBundle().presenter.buildVariables("12", hashSetOf(3, 7))!!
        assertEquals("t1", variables["token"].asString)
        assertEquals("12", variables["courseIds"].asJsonArray[0].asString)
        // Every id must be a JSON string, not a number, and the ids are compared as a set because
        // of the unordered hash set.
        assertEquals(setOf("12", "3", "7"), variables["courseIds"].asJsonArray.map { it.asJsonPrimitive.also { id -> assert(id.isString) }.asString }.toSet())
        screen = open<CouponActivity>(R.string.launcher_coupon)
        val coupon: JsonObject = (screen as CouponActivity).presenter.buildCouponRequest("SAVE10")
        // The coupon request nests the same token under "variables".
        assertEquals("t1", coupon["variables"].asJsonObject["token"].asString)
    }
}
