/*
 * Tests the SMS coins screen, where three typed values (coins per step, SMS per coins ratio and
 * maximum coins) configure a slider dialog opened as a fragment under `SmsCoinsActivity.TAG`.
 * Values the dialog cannot take are refused with a toast and no dialog. Inside the dialog, moving
 * the slider recomputes the SMS count. Confirm writes the choice back to the activity and cancel
 * leaves it empty.
 */
package app.ui.smscoins

import android.view.View
import android.widget.TextView
import app.ScreenTest
import co.classplus.app.R
import com.google.android.material.slider.Slider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.robolectric.shadows.ShadowToast

class SmsCoinsActivityTest : ScreenTest() {
    private lateinit var screen: SmsCoinsActivity

    /**
     * Settling lets the fragment transaction commit before the lookup. If no dialog was added, the
     * cast fails at once.
     */
    private fun choose(): View {
        screen.click(R.id.btn_choose_coins)
        settle()
        return (screen.supportFragmentManager.findFragmentByTag(SmsCoinsActivity.TAG) as SmsCoinsDialog).requireView()
    }

    /** 10 coins a step, 2 SMS per 3 coins, at most 1055 coins. */
    private fun openDialog(): View {
        screen = open(R.string.launcher_sms_coins)
        // Each value is typed over its field, so a dialog opened later sees all three.
        for ((id, value) in listOf(R.id.et_coins_per_step to "10", R.id.et_sms_coin_ratio to "2/3", R.id.et_max_coins to "1055"))
            screen.type(id, value)
        return choose()
    }

    /**
     * Returns the texts of the given views in the order of the ids.
     */
    private fun View.text(vararg ids: Int) = ids.map { findViewById<TextView>(it).text.toString() }
    private fun View.slider() = findViewById<Slider>(R.id.slider)

    @Test
    fun opensWithTheMaximumRoundedDownToWholeSteps() {
        val dialog = openDialog()
        // 1055 rounded down to whole steps of 10 gives 1050. The minimum is one step, 10.
        assertEquals(listOf(10f, 1050f, 10f), dialog.slider().run { listOf(valueFrom, valueTo, stepSize) })
        // At 2 SMS per 3 coins, 10 coins give 20/3, shown as 6 SMS. The maximum is shown with a
        // digit grouping separator.
        assertEquals(listOf("10", "1,050", "6 SMS"), dialog.text(R.id.tv_min_value, R.id.tv_max_value, R.id.tv_sms_count))
    }

    @Test
    fun valuesTheDialogCannotTakeDoNotOpenIt() {
        screen = open(R.string.launcher_sms_coins)
        // Under two steps, no step, past what a float holds exactly, a ratio that is not whole numbers.
        for (values in listOf(listOf("50", "1/10", "99"), listOf("", "1/10", "100"), listOf("7", "1/10", "123456789"),
                listOf("10", "1/x", "100"))) {
            // All three fields are retyped in each case, so no value from the previous case
            // carries over.
            listOf(R.id.et_coins_per_step, R.id.et_sms_coin_ratio, R.id.et_max_coins).zip(values)
                .forEach { (id, value) -> screen.type(id, value) }
            screen.click(R.id.btn_choose_coins)
            settle()
            assertNull(screen.supportFragmentManager.findFragmentByTag(SmsCoinsActivity.TAG))
            assertEquals(screen.getString(R.string.coins_refused), ShadowToast.getTextOfLatestToast())
        }
    }

    @Test
    fun movingTheSliderUpdatesTheSmsCount() {
        val dialog = openDialog()
        // 50 coins give 100/3, shown as 33 SMS.
        dialog.slider().value = 50f
        assertEquals(listOf("33 SMS"), dialog.text(R.id.tv_sms_count))
    }

    @Test
    fun confirmShowsTheChoiceAndCancelShowsNone() {
        // Cancel removes the dialog and writes no result.
        openDialog().findViewById<View>(R.id.btn_cancel).performClick()
        settle()
        assertNull(screen.supportFragmentManager.findFragmentByTag(SmsCoinsActivity.TAG))
        val result = screen.findViewById<TextView>(R.id.tv_coins_result)
        assertEquals("", result.text.toString())
        // A fresh dialog starts at its minimum of 10 coins, which is 6 SMS. The result is written
        // on confirm without settling.
        choose().findViewById<View>(R.id.btn_confirm).performClick()
        assertEquals("10 coins for 6 SMS", result.text.toString())
    }
}
