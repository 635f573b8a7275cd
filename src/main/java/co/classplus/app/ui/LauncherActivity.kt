package co.classplus.app.ui

import android.content.Intent
import android.os.Bundle
import android.widget.Button
import android.widget.LinearLayout
import android.widget.ScrollView
import androidx.appcompat.app.AppCompatActivity

/** The app's start: one entry per screen. */
class LauncherActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val list = LinearLayout(this).apply { orientation = LinearLayout.VERTICAL }
        for ((label, open) in entries()) {
            list.addView(Button(this).apply {
                setText(label)
                setOnClickListener { open() }
            })
        }
        setContentView(ScrollView(this).apply { addView(list) })
    }

    private fun open(screen: Class<*>) = startActivity(Intent(this, screen))

    /** Each entry: its label's string resource, and what it opens. */
    private fun entries(): List<Pair<Int, () -> Unit>> = listOf(
        // region home
        co.classplus.app.R.string.launcher_home to { open(app.wellenia.HomeActivity::class.java) },
        // endregion home
        // region course
        co.classplus.app.R.string.launcher_course_overview to { open(app.course.coupons.CourseOverviewActivity::class.java) },
        // endregion course
        // region online
        co.classplus.app.R.string.launcher_online_overview to { open(app.course.overview.OnlineOverviewActivity::class.java) },
        co.classplus.app.R.string.launcher_online_purchase to { open(app.course.overview.OnlinePurchaseActivity::class.java) },
        // endregion online
        // region chatbundle
        co.classplus.app.R.string.launcher_group_chat to { open(app.chat.group.GroupChatActivity::class.java) },
        co.classplus.app.R.string.launcher_coupon to { open(app.coupon.CouponActivity::class.java) },
        co.classplus.app.R.string.launcher_bundle to { open(app.ui.bundle.BundleOverviewActivity::class.java) },
        // endregion chatbundle
        // region timingorg
        co.classplus.app.R.string.launcher_class_timing to { open(app.tutor.timing.ClassTimingActivity::class.java) },
        co.classplus.app.R.string.launcher_grading to { open(app.ui.grading.GradingActivity::class.java) },
        co.classplus.app.R.string.launcher_org_setup to { open(app.ui.orgsetup.OrgSetupActivity::class.java) },
        co.classplus.app.R.string.launcher_sms_coins to { open(app.ui.smscoins.SmsCoinsActivity::class.java) },
        // endregion timingorg
        // region content
        co.classplus.app.R.string.launcher_content to { open(app.videostore.offlinecontent.ContentListActivity::class.java) },
        // endregion content
    )
}
