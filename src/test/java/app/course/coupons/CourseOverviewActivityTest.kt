/*
 * Robolectric tests cover CourseOverviewActivity and its CourseOverviewPresenter: the overview,
 * price and best coupon, paged coupon lists, applying and removing coupons, library and like, live
 * classes, content access and related courses. Most tests go through openCourse, which types a
 * course id, taps load and waits for the price text, and then edit the JSON under the course key
 * in server.store to set up or break a case. Two tests build a presenter directly with the now
 * scheduler provider. One of them wraps the DataManager in a dynamic proxy so that graphQl returns
 * an error body the test controls.
 */
package app.course.coupons

import android.widget.LinearLayout
import android.widget.TextView
import app.ScreenTest
import app.course.coupons.presenter.CouponsView
import app.course.coupons.presenter.CourseOverviewPresenter
import app.data.AppDataManager
import app.data.DataManager
import app.utils.rx.SchedulerProvider
import co.classplus.app.R
import co.classplus.app.data.model.videostore.content.ContentBaseModel
import co.classplus.app.data.model.videostore.overview.CourseCouponsModel
import com.google.gson.Gson
import com.google.gson.JsonParser
import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowToast
import java.lang.reflect.Proxy

class CourseOverviewActivityTest : ScreenTest() {
    private lateinit var screen: CourseOverviewActivity
    /**
     * A getter, so each use reads the course object as it is in the store now, not as it was when
     * the test class was built.
     */
    private val area get() = server.store.getAsJsonObject("course")
    /**
     * Both schedulers are trampoline, so Rx work runs on the test thread and its results are in
     * place as soon as a presenter call returns.
     */
    private val now = object : SchedulerProvider {
        override fun io() = Schedulers.trampoline()
        override fun ui() = Schedulers.trampoline()
    }

    private fun rows(id: Int) = screen.findViewById<LinearLayout>(id)
    private fun toast() = ShadowToast.getTextOfLatestToast()

    private fun load(id: Int) {
        screen.type(R.id.et_co_course_id, id.toString())
        screen.click(R.id.btn_co_load)
    }

    private fun openCourse(id: Int) {
        screen = open(R.string.launcher_course_overview)
        load(id)
        // A non-empty price text is taken as the sign that the course has finished loading.
        idleUntil { screen.text(R.id.tv_co_price).isNotEmpty() }
    }

    private fun apply(code: String) {
        screen.type(R.id.et_co_coupon_code, code)
        screen.click(R.id.btn_co_apply)
    }

    /**
     * Appends coupons with ids x0, x1 and so on, each a visible flat 1 discount limited to course
     * 1.
     */
    private fun addCoupons(count: Int) = repeat(count) {
        area.getAsJsonArray("coupons").add(JsonParser.parseString("""{"id":"x$it","code":"X$it","name":"Extra","amount":1,
            "discountType":"FLAT","courseIds":["1"],"isApplicableToAllCourses":false,"isVisible":true}"""))
    }

    @Test
    fun overviewShowsStoredStatesAndDeniesClosedCourse() {
        openCourse(1)
        idleUntil { screen.text(R.id.tv_co_overview) == "Algebra Basics\nEquations and graphs\nPrice: 1000" }
        assertEquals("States: Delhi, Goa, Karnataka, Kerala", screen.text(R.id.tv_co_states))
        load(3)
        // Course 3 should be refused, with the reason shown in the status line and not in a
        // dialog.
        idleUntil { screen.text(R.id.tv_co_status) == "Access denied: This course is not open to you yet" }
    }

    @Test
    fun failedOverviewRetries() {
        screen = open(R.string.launcher_course_overview)
        load(9)
        idleUntil { retryDialog() != null }
        // Course 9 does not exist until this line, so the first load fails; adding it before retry
        // lets the repeated load with the same id succeed.
        area.getAsJsonArray("courses").add(JsonParser.parseString("""{"id":9,"name":"Physics","description":"Motion","price":500,
            "isLiked":0,"isPublished":true,"category":"science"}"""))
        retryDialog()!!.retry()
        idleUntil { screen.text(R.id.tv_co_overview).startsWith("Physics") }
    }

    @Test
    fun showsPriceAndBestCoupon() {
        openCourse(1)
        // With no coupon applied the discount is 0, so the amount to pay equals the price of 1000.
        assertEquals("Price 1000, discount 0, to pay 1000\n2 coupons available", screen.text(R.id.tv_co_price))
        idleUntil { screen.text(R.id.tv_co_best_coupon) == "Best coupon: FLAT200 saves 200" }
    }

    @Test
    fun couponPagesRestartAfterApply() {
        // The two stored course-1 coupons plus 23 extras make 25: the first page shows 20 and the
        // second page the last 5.
        addCoupons(23)
        openCourse(1)
        idleUntil { rows(R.id.ll_co_coupons).childCount == 20 }
        screen.click(R.id.btn_co_more_coupons)
        idleUntil { rows(R.id.ll_co_coupons).childCount == 25 }
        assertFalse(screen.presenter.hasMoreItems())
        // Applying a coupon reloads the list from the first page, so the count drops back from 25
        // to 20.
        apply("SAVE10")
        idleUntil { screen.text(R.id.tv_co_status) == "Coupon SAVE10 applied" && rows(R.id.ll_co_coupons).childCount == 20 }
    }

    @Test
    fun pagesAgainAfterAFailedPage() {
        addCoupons(23)
        openCourse(1)
        idleUntil { rows(R.id.ll_co_coupons).childCount == 20 }
        // Removing course 1 makes the next page request fail with a toast; once it is restored,
        // the same button still fetches the second page, so a failed page does not end paging.
        val course = area.getAsJsonArray("courses").remove(0)
        screen.click(R.id.btn_co_more_coupons)
        idleUntil { toast() == "Something went wrong" }
        area.getAsJsonArray("courses").add(course)
        screen.click(R.id.btn_co_more_coupons)
        idleUntil { rows(R.id.ll_co_coupons).childCount == 25 }
    }

    @Test
    fun tutorListsEveryCouponWithItsUse() {
        // With the saved user type set to tutor before opening, three coupons are listed where the
        // student view counts two, each with its use count.
        prefs().edit().putInt(AppDataManager.KEY_USER_TYPE, DataManager.USER_TYPE_TUTOR).commit()
        openCourse(1)
        idleUntil { rows(R.id.ll_co_coupons).childCount == 3 }
        assertEquals("STAFF50: Staff 50% off (used 0)", (rows(R.id.ll_co_coupons).getChildAt(2) as TextView).text.toString())
    }

    @Test
    fun appliesAndRemovesCoupon() {
        openCourse(1)
        apply("SAVE10")
        // SAVE10 takes 100 off 1000, leaving 900.
        idleUntil { screen.text(R.id.tv_co_price).startsWith("Price 1000, discount 100, to pay 900") }
        // HIST5 is refused for this course with a toast and SAVE10 stays applied, which is why the
        // remove step names SAVE10.
        apply("HIST5")
        idleUntil { toast() == "This coupon can't be used on this course" }
        screen.click(R.id.btn_co_remove)
        idleUntil { screen.text(R.id.tv_co_status) == "Coupon SAVE10 removed" && screen.text(R.id.tv_co_price).contains("discount 0") }
    }

    @Test
    fun keepsCouponPlaces() {
        openCourse(1)
        idleUntil { rows(R.id.ll_co_coupons).childCount == 2 }
        // Each click reports a coupon and its place in the position text; the expected values are
        // checked after each click in this exact order.
        rows(R.id.ll_co_coupons).getChildAt(1).performClick()
        rows(R.id.ll_co_coupons).getChildAt(0).performClick()
        assertEquals("SAVE10 kept at place 2", screen.text(R.id.tv_co_coupon_position))
        rows(R.id.ll_co_coupons).getChildAt(1).performClick()
        assertEquals("FLAT200 kept at place 1", screen.text(R.id.tv_co_coupon_position))
    }

    @Test
    fun addsToLibraryAndLikes() {
        openCourse(1)
        screen.click(R.id.btn_co_library)
        idleUntil { screen.text(R.id.tv_co_status) == "Added to your library" }
        // The library is stored as a JSON array of course ids.
        assertEquals("[1]", area["library"].toString())
        screen.click(R.id.btn_co_like)
        idleUntil { screen.text(R.id.btn_co_like) == "Unlike" }
        assertEquals("You liked this course", toast())
    }

    @Test
    fun pagesLiveClassesAndJoinsOne() {
        openCourse(1)
        screen.click(R.id.btn_co_live_expired)
        idleUntil { rows(R.id.ll_co_live).childCount == 1 }
        rows(R.id.ll_co_live).getChildAt(0).performClick()
        idleUntil { screen.text(R.id.tv_co_status) == "Access denied: This live class has ended" }
        screen.click(R.id.btn_co_live_upcoming)
        idleUntil { rows(R.id.ll_co_live).childCount == 2 }
        rows(R.id.ll_co_live).getChildAt(0).performClick()
        idleUntil { screen.text(R.id.tv_co_live_session) == "Joined course-1-live-1 as audience" }
        // The user type changes after the list is already shown, yet the next join is as host, so
        // the role is read when the row is clicked.
        prefs().edit().putInt(AppDataManager.KEY_USER_TYPE, DataManager.USER_TYPE_TUTOR).commit()
        rows(R.id.ll_co_live).getChildAt(1).performClick()
        idleUntil { screen.text(R.id.tv_co_live_session) == "Joined course-1-live-2 as host" }
    }

    @Test
    fun keepsContentOfflineAndLogsOpening() {
        openCourse(1)
        idleUntil { rows(R.id.ll_co_contents).childCount == 2 }
        // Each content row is a LinearLayout; its child 1 opens the content and writes an access
        // log, and its child 2 marks the content for offline use.
        val video = rows(R.id.ll_co_contents).getChildAt(0) as LinearLayout
        video.getChildAt(1).performClick()
        idleUntil { area.getAsJsonArray("accessLogs").size() == 1 }
        assertEquals(11, area.getAsJsonArray("accessLogs")[0].asJsonObject["contentId"].asInt)
        video.getChildAt(2).performClick()
        // Content id 11 should now have offline status 1 in the data manager.
        assertEquals(1, screen.dataManager.getOfflineContentStatus("11"))
    }

    @Test
    fun showsRelatedCourses() {
        openCourse(1)
        idleUntil { screen.text(R.id.tv_co_related) == "Related: Geometry" }
    }

    @Test
    fun errorMessagesReadingNullAreNotShown() {
        screen = open(R.string.launcher_course_overview)
        // A var captured by the proxy lambda, so changing it later changes what graphQl returns;
        // an error whose message reads null should show no toast.
        var message = "null"
        val real = screen.dataManager
        // Java passes null args to a proxy for methods with no parameters, hence orEmpty; every
        // call except graphQl goes to the real data manager.
        val data = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(DataManager::class.java)) { _, method, args ->
            if (method.name == "graphQl") Observable.just(Gson().fromJson("""{"errors":[{"message":"$message"}]}""", CourseCouponsModel::class.java))
            else method.invoke(real, *args.orEmpty())
        } as DataManager
        // Attaching the activity as the view lets this presenter's toasts appear on screen.
        val presenter = CourseOverviewPresenter<CouponsView>(data, now, CompositeDisposable()).apply { onAttach(screen) }
        presenter.fetchCourseCoupons(1)
        presenter.loadCouponPage(false, 1)
        assertNull(toast())
        message = "Coupons are off"
        presenter.fetchCourseCoupons(1)
        assertEquals("Coupons are off", toast())
    }

    @Test
    fun applyLeavesOutBlankRedeemId() {
        openCourse(1)
        // A redeem id made of a single space should be left out, so the apply succeeds; the
        // unknown id r9 is sent and refused.
        screen.presenter.applyCoupon("SAVE10", 1, " ")
        idleUntil { screen.text(R.id.tv_co_status) == "Coupon SAVE10 applied" }
        screen.presenter.applyCoupon("FLAT200", 1, "r9")
        idleUntil { toast() == "Redemption not found" }
    }

    @Test
    fun downloadRowIsBuiltFromModel() {
        val presenter = CourseOverviewPresenter<CouponsView>(AppDataManager(RuntimeEnvironment.getApplication()), now, CompositeDisposable())
        // duration is not a number, so the row's duration is expected to come from
        // durationInMiliSecond, 42, and the PDF flag is copied as 1.
        val model = ContentBaseModel().apply { duration = "n/a"; durationInMiliSecond = 42; isAllowOutSideAppPdfDownload = 1 }
        val row = presenter.toDownloadItem(model, 7, "p1")
        assertEquals(42L, row.duration)
        assertEquals(1, row.allowOutsideAppPdfDownload)
    }
}
