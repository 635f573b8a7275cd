/*
 * Shows one course's overview through CourseOverviewPresenter and keeps what the screen needs
 * between clicks: the course id, its like status, which live list is shown and the applied coupon.
 * Loading a course fires four requests at once, for the overview, the price summary, the best
 * coupon and the first coupon page, and each answer arrives on its own callback. Coupon pages and
 * live pages pass the same isLoading and hasMoreItems checks, and each page callback and showError
 * clears the loading flag. Applying or removing a coupon reloads the price summary and the first
 * coupon page.
 */
package app.course.coupons

import android.os.Bundle
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import app.course.coupons.presenter.CouponsView
import app.course.coupons.presenter.CourseOverviewPresenter
import app.utils.CardTypes.ContentType
import co.classplus.app.R
import co.classplus.app.data.model.videostore.overview.CourseCouponsModel
import co.classplus.app.data.model.videostore.overview.CourseListResponseModel
import co.classplus.app.data.model.videostore.overview.GetOverviewModel
import co.classplus.app.data.model.videostore.overview.LiveSessionResponseModel
import co.classplus.app.data.model.videostore.overview.MaxDiscountModel
import co.classplus.app.data.model.videostore.overview.UpcomingLiveResponseModel
import co.classplus.app.ui.base.BaseActivity
import io.reactivex.disposables.CompositeDisposable

/** A course's overview: price and coupons, library and like, live classes, content and related courses. */
class CourseOverviewActivity : BaseActivity(), CouponsView {
    lateinit var presenter: CourseOverviewPresenter<CouponsView>
    /**
     * Set by the load button and 0 until a course is loaded. The other buttons use whatever value
     * it holds.
     */
    private var courseId = 0
    /**
     * 1 when the course is liked. The like button sends the opposite: 1 sends 0, and 0 or any
     * other value sends 1.
     */
    private var liked = 0
    /**
     * Which live list was asked for last, so that More loads further pages of that same list.
     */
    private var expiredLive = false
    /**
     * Both are taken from the price summary in showCourseCoupons. Remove runs only when both are
     * known.
     */
    private var appliedCode: String? = null
    private var appliedRedeemId: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_course_overview)
        presenter = CourseOverviewPresenter(dataManager, schedulerProvider, CompositeDisposable())
        presenter.onAttach(this)
        click(R.id.btn_co_load) {
            // A course id that is not a number ends the click and leaves the current courseId as
            // it is.
            courseId = input(R.id.et_co_course_id).toIntOrNull() ?: return@click
            presenter.loadCourseOverview(courseId, true)
            presenter.fetchCourseCoupons(courseId)
            presenter.fetchMaxDiscountCoupon(courseId)
            presenter.loadCouponPage(true, courseId)
        }
        // No request is made while one is running or after the last page.
        click(R.id.btn_co_more_coupons) { if (!presenter.isLoading() && presenter.hasMoreItems()) presenter.loadCouponPage(false, courseId) }
        click(R.id.btn_co_apply) {
            // The current redemption id goes along with the typed code.
            presenter.applyCoupon(input(R.id.et_co_coupon_code), courseId, appliedRedeemId)
        }
        click(R.id.btn_co_remove) {
            val code = appliedCode
            val redeemId = appliedRedeemId
            if (code != null && redeemId != null) presenter.removeCoupon(code, redeemId)
        }
        click(R.id.btn_co_library) { presenter.addCourseToLibrary(courseId) }
        click(R.id.btn_co_like) { presenter.setLikeStatus(courseId, if (liked == 1) 0 else 1) }
        click(R.id.btn_co_live_upcoming) { loadLive(true, false) }
        click(R.id.btn_co_live_expired) { loadLive(true, true) }
        click(R.id.btn_co_more_live) { if (!presenter.isLoading() && presenter.hasMoreItems()) loadLive(false, expiredLive) }
    }

    override fun onDestroy() {
        presenter.onDetach()
        super.onDestroy()
    }

    private fun loadLive(refresh: Boolean, expired: Boolean) {
        expiredLive = expired
        presenter.loadUpcomingLive(refresh, courseId, expired)
    }

    /**
     * Builds one row: the label, then one button for each pair of string resource and action, in
     * the order given.
     */
    private fun row(label: CharSequence?, vararg actions: Pair<Int, () -> Unit>) = LinearLayout(this).apply {
        addView(TextView(context).apply { text = label })
        for ((res, action) in actions) addView(Button(context).apply { setText(res); setOnClickListener { action() } })
    }

    override fun showOverview(overview: GetOverviewModel.OverViewModel?, states: GetOverviewModel.States?) {
        // A null overview leaves the screen unchanged.
        overview ?: return
        show(R.id.tv_co_overview, getString(R.string.course_overview_text, overview.name, overview.description, overview.price))
        show(R.id.tv_co_states, getString(R.string.course_states, states?.states.orEmpty().joinToString { it.name.orEmpty() }))
        updateLikeStatus(overview.isLiked)
        val contents = findViewById<LinearLayout>(R.id.ll_co_contents)
        // Content rows are rebuilt from scratch on each overview.
        contents.removeAllViews()
        for (item in overview.contents.orEmpty()) {
            contents.addView(row(item.name,
                R.string.open to { presenter.logContentAccess(overview.id, item.id, item.contentType) },
                R.string.keep_offline to {
                    // Only documents get a parent id, which is the course id as a string; other
                    // content types pass null.
                    presenter.downloadContent(item, overview.id, if (item.contentType == ContentType.DOCUMENT.value) overview.id.toString() else null)
                    show(R.id.tv_co_status, getString(R.string.course_kept_offline, item.name))
                }))
        }
        // Related courses are fetched only when the overview gives their URL. The course id goes
        // along so that showCourseList can match the answer.
        overview.relatedCoursesUrl?.let { presenter.loadCourseListByUrl(overview.id, it) }
    }

    /** A failed coupon or live-class page ends its paging call, so the next page can be asked for. */
    override fun showError(message: String?) {
        presenter.setLoading(false)
        super.showError(message)
    }

    override fun showAccessDenied(message: String?) = show(R.id.tv_co_status, getString(R.string.course_access_denied, message))

    override fun onAddedToLibrary() = show(R.id.tv_co_status, getString(R.string.course_added_to_library))

    override fun showCouponPage(fromApply: Boolean, model: CourseCouponsModel?) {
        presenter.setLoading(false)
        val list = findViewById<LinearLayout>(R.id.ll_co_coupons)
        // With fromApply true the list is replaced; with false the next page is added below it.
        if (fromApply) list.removeAllViews()
        // Entries without a coupon are skipped.
        for (coupon in model?.data?.couponsList.orEmpty().mapNotNull { it.coupon }) {
            var label = getString(R.string.course_coupon_row, coupon.code, coupon.name)
            // Tutors also see how many times each coupon was redeemed, shown as 0 when the count
            // is missing.
            if (presenter.isTutor) label = getString(R.string.course_coupon_used, label, coupon.totalRedeem ?: 0)
            list.addView(TextView(this).apply {
                text = label
                setOnClickListener { keep(coupon) }
            })
        }
    }

    /**
     * Copies a tapped coupon into the code field and shows where it sits in the list. A coupon
     * without an id is ignored.
     */
    private fun keep(coupon: CourseCouponsModel.Coupon) {
        val id = coupon.id ?: return
        presenter.trackCoupon(id)
        findViewById<EditText>(R.id.et_co_coupon_code).setText(coupon.code)
        // findCouponPosition is zero-based and is shown one-based, so index 2 is shown as 3.
        show(R.id.tv_co_coupon_position, getString(R.string.course_coupon_position, coupon.code, presenter.findCouponPosition(id) + 1))
    }

    override fun showCourseCoupons(model: CourseCouponsModel?) {
        val data = model?.data
        // Missing price parts are shown as 0, and a missing label as empty text.
        show(R.id.tv_co_price, getString(R.string.course_price_summary, data?.price ?: 0, data?.discount ?: 0, data?.payable ?: 0, data?.label?.text.orEmpty()))
        appliedRedeemId = data?.label?.redeemId
        // The applied code is taken from the first coupon in the list.
        appliedCode = data?.couponsList?.firstOrNull()?.coupon?.code
    }

    override fun onCouponApplied(code: String, redeemId: String?) {
        // A null redeemId is reported as the code not being found, and nothing is reloaded.
        if (redeemId == null) return show(R.id.tv_co_status, getString(R.string.course_coupon_not_found, code))
        show(R.id.tv_co_status, getString(R.string.course_coupon_applied, code))
        // Price and the coupon list are reloaded so that they show the coupon's effect.
        presenter.fetchCourseCoupons(courseId)
        presenter.loadCouponPage(true, courseId)
    }

    override fun onCouponRemoved(code: String, redeemId: String?) {
        if (redeemId == null) return show(R.id.tv_co_status, getString(R.string.course_coupon_not_found, code))
        show(R.id.tv_co_status, getString(R.string.course_coupon_removed, code))
        presenter.fetchCourseCoupons(courseId)
        presenter.loadCouponPage(true, courseId)
    }

    override fun updateLikeStatus(status: Int) {
        liked = status
        // The button offers the opposite of the current state.
        findViewById<Button>(R.id.btn_co_like).setText(if (status == 1) R.string.course_unlike else R.string.course_like)
    }

    override fun showUpcomingLive(refresh: Boolean, list: List<UpcomingLiveResponseModel.UpcomingLiveModel>) {
        presenter.setLoading(false)
        val rows = findViewById<LinearLayout>(R.id.ll_co_live)
        if (refresh) rows.removeAllViews()
        // Tapping a row fetches that session, and the result comes back through openLiveSession.
        for (live in list) rows.addView(Button(this).apply {
            text = live.title
            setOnClickListener { presenter.fetchAgoraSession(live.id, false) }
        })
    }

    override fun showMaxDiscount(model: MaxDiscountModel) {
        val best = model.data?.optimumCoupon
        show(R.id.tv_co_best_coupon,
            if (best?.coupon == null) getString(R.string.course_no_best_coupon)
            else getString(R.string.course_best_coupon, best.coupon?.code, best.maxDiscount ?: 0))
    }

    override fun openLiveSession(session: LiveSessionResponseModel.LiveSessionData, isScd: Boolean) =
        show(R.id.tv_co_live_session, getString(R.string.course_live_joined, session.channelName, session.role))

    override fun showCourseList(courseId: Int, courseList: List<CourseListResponseModel.CourseItem>?) {
        // A list for a course other than the one now loaded is dropped, so a late answer for an
        // earlier course cannot overwrite the current one.
        if (courseId == this.courseId) show(R.id.tv_co_related, getString(R.string.course_related, courseList.orEmpty().joinToString { it.name.orEmpty() }))
    }
}
