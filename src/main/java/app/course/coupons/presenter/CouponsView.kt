/*
 * Callbacks by which the course overview presenter hands results to CourseOverviewActivity, each
 * one answering a request the screen starts.
 */
package app.course.coupons.presenter

import app.base.MvpView2
import co.classplus.app.data.model.videostore.overview.CourseCouponsModel
import co.classplus.app.data.model.videostore.overview.CourseListResponseModel
import co.classplus.app.data.model.videostore.overview.GetOverviewModel
import co.classplus.app.data.model.videostore.overview.LiveSessionResponseModel
import co.classplus.app.data.model.videostore.overview.MaxDiscountModel
import co.classplus.app.data.model.videostore.overview.UpcomingLiveResponseModel

/** The course overview screen. */
interface CouponsView : MvpView2 {
    fun showOverview(overview: GetOverviewModel.OverViewModel?, states: GetOverviewModel.States?)
    fun showAccessDenied(message: String?)
    fun onAddedToLibrary()
    /**
     * fromApply tells the screen whether to replace the shown coupons or add the new ones below
     * them.
     */
    fun showCouponPage(fromApply: Boolean, model: CourseCouponsModel?)
    fun showCourseCoupons(model: CourseCouponsModel?)
    /**
     * The overview screen shows a null redeemId as the code not being found, and the same holds
     * for onCouponRemoved.
     */
    fun onCouponApplied(code: String, redeemId: String?)
    fun onCouponRemoved(code: String, redeemId: String?)
    fun updateLikeStatus(status: Int)
    fun showUpcomingLive(refresh: Boolean, list: List<UpcomingLiveResponseModel.UpcomingLiveModel>)
    fun showMaxDiscount(model: MaxDiscountModel)
    fun openLiveSession(session: LiveSessionResponseModel.LiveSessionData, isScd: Boolean)
    /**
     * Carries the course id so the screen can ignore a list for a course it no longer shows.
     */
    fun showCourseList(courseId: Int, courseList: List<CourseListResponseModel.CourseItem>?)
}
