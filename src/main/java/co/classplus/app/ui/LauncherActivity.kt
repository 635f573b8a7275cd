/*
 * Builds a scrolling column of buttons in code, with no layout file, one button per entry of
 * entries(). Tapping a button starts that entry's activity with a plain explicit Intent and no
 * extras. The order of entries() is the order on screen, and the tests read the buttons back by
 * position.
 */
package co.classplus.app.ui

import android.content.Intent
import android.os.Bundle
import android.widget.Button
import android.widget.LinearLayout
import android.widget.ScrollView
import androidx.appcompat.app.AppCompatActivity
import app.chat.group.GroupChatActivity
import app.coupon.CouponActivity
import app.course.coupons.CourseOverviewActivity
import app.course.overview.OnlineOverviewActivity
import app.course.overview.OnlinePurchaseActivity
import app.tutor.timing.ClassTimingActivity
import app.ui.bundle.BundleOverviewActivity
import app.ui.grading.GradingActivity
import app.ui.orgsetup.OrgSetupActivity
import app.ui.smscoins.SmsCoinsActivity
import app.videostore.offlinecontent.ContentListActivity
import app.wellenia.HomeActivity
import co.classplus.app.R

/** The app's start: one entry per screen. */
class LauncherActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The column is vertical, so the buttons stack in entries() order.
        val list = LinearLayout(this).apply { orientation = LinearLayout.VERTICAL }
        for ((label, screen) in entries()) {
            list.addView(Button(this).apply {
                // label is a string resource id, so setText(Int) resolves it to text.
                setText(label)
                // this@LauncherActivity is needed because inside apply, this is the Button.
                setOnClickListener { startActivity(Intent(this@LauncherActivity, screen)) }
            })
        }
        // The tests reach the buttons as the content view's first child (this ScrollView) and then
        // its first child, so changing this nesting breaks them; the ScrollView also keeps lower
        // entries reachable on short screens.
        setContentView(ScrollView(this).apply { addView(list) })
    }

    /** Each entry: its label's string resource, and the screen it opens. */
    private fun entries(): List<Pair<Int, Class<*>>> = listOf(
        R.string.launcher_home to HomeActivity::class.java,
        R.string.launcher_course_overview to CourseOverviewActivity::class.java,
        R.string.launcher_online_overview to OnlineOverviewActivity::class.java,
        R.string.launcher_online_purchase to OnlinePurchaseActivity::class.java,
        R.string.launcher_group_chat to GroupChatActivity::class.java,
        R.string.launcher_coupon to CouponActivity::class.java,
        R.string.launcher_bundle to BundleOverviewActivity::class.java,
        R.string.launcher_class_timing to ClassTimingActivity::class.java,
        R.string.launcher_grading to GradingActivity::class.java,
        R.string.launcher_org_setup to OrgSetupActivity::class.java,
        R.string.launcher_sms_coins to SmsCoinsActivity::class.java,
        R.string.launcher_content to ContentListActivity::class.java,
    )
}
