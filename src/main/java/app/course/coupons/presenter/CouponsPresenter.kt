/*
 * Lists what the course overview screen asks of its presenter: loading the overview and its
 * coupons, applying and removing coupons, likes, the library, live classes, content access and
 * downloads. It also covers the paging flags the screen checks before asking for more.
 */
package app.course.coupons.presenter

import android.os.Bundle
import app.base.MvpView
import co.classplus.app.data.model.videostore.content.ContentBaseModel

/** What the course overview screen asks of its presenter. */
interface CouponsPresenter<V : CouponsView> : MvpView<V> {
    fun loadCourseOverview(courseId: Int, toStoreEvent: Boolean, courseBundleId: Int? = null)
    fun addCourseToLibrary(id: Int)
    /**
     * CourseOverviewActivity passes true to start over and false to get the next page.
     */
    fun loadCouponPage(fromApply: Boolean, id: Int)
    fun fetchCourseCoupons(courseId: Int)
    fun applyCoupon(code: String, courseId: Int, redeemId: String?)
    /**
     * Unlike applyCoupon, this needs a known redeemId, so the screen calls it only once one is
     * kept.
     */
    fun removeCoupon(code: String, redeemId: String)
    fun setLikeStatus(courseId: Int, status: Int)
    fun loadUpcomingLive(refresh: Boolean, courseId: Int, isExpired: Boolean?)
    fun isLoading(): Boolean
    fun hasMoreItems(): Boolean
    fun fetchMaxDiscountCoupon(courseId: Int)
    fun logContentAccess(courseId: Int, contentId: Int, contentType: Int)
    fun downloadContent(contentBaseModel: ContentBaseModel, id: Int, parentId: String?)
    /**
     * The activity shows this index plus one.
     */
    fun findCouponPosition(id: String): Int
    fun trackCoupon(id: String)
    fun loadCourseListByUrl(courseId: Int, url: String)
    fun retryFailedRequest(failedRequestData: Bundle?, tag: String?)
    fun setLoading(loading: Boolean)
}
