/*
 * Drives a course overview screen: the overview itself, library and like actions, coupon pages,
 * the course's claimed coupon, coupon apply and remove, upcoming live classes, live sessions,
 * access logs and offline download records. Each network call follows one path: a private builder
 * makes a JsonObject body, the DataManager call runs on the io scheduler, results arrive on the ui
 * scheduler, and the subscription is added to compositeDisposable. Callbacks return early when no
 * view is attached. The fields offset, hasMore and loading are shared by coupon paging and
 * upcoming-live paging, so progress in one list moves the other. Failed overview, library and
 * session calls save their arguments in a Bundle under a tag, and retryFailedRequest replays them.
 */
package app.course.coupons.presenter

import android.os.Build
import android.os.Bundle

import co.alexis.gdwfl.R
import co.classplus.app.ClassplusApplication
import co.classplus.app.data.model.videostore.content.ContentBaseModel
import co.classplus.app.data.network.retrofit.RetrofitException
import co.classplus.app.ui.base.BasePresenter

import app.data.DataManager
import app.data.database.model.OfflineContentItem
import app.ui.common.nullableBoolean
import app.utils.CardTypes.ContentType
import app.utils.CardTypes.Status
import app.utils.rx.SchedulerProvider
import app.utils.DateUtils

import com.google.gson.JsonArray
import com.google.gson.JsonObject

import io.reactivex.disposables.CompositeDisposable

import javax.inject.Inject

/**
 * view, isViewAttached, dataManager, schedulerProvider, compositeDisposable, student, isTutor and
 * handleError are used below but not declared in this class, so they are inherited. Each query
 * string holds GraphQL text followed by a block between mapper<safejs- and -js> that reassigns
 * data from the response before it is returned. The GraphQL variable names must match the JSON
 * keys the build*Variables methods write, so renaming either side alone breaks the request.
 */
class CourseOverviewPresenter<V : CouponsView> @Inject constructor(dataManager: DataManager, schedulerProvider: SchedulerProvider, compositeDisposable: CompositeDisposable) : BasePresenter<V>(dataManager, schedulerProvider, compositeDisposable), CouponsPresenter<V> {

    //GraphQl Queries
    private val tutorCouponsQuery: String = "query (\$token: String!, \$limit: Int, \$offset: Int ,\$courseId:String!) {\n" +
            " withAuth(token:\$token) {\n" +
            "user {\n" +
            "   region\n" +
            "   language\n" +
            "  coursePrice(courseIds : [\$courseId], primaryCourseId:\"\", isBundlingCourse: false){\n" +
            "   name\n" +
            "   id\n" +
            "   ifFeeHandledByTutor\n" +
            "   handlingFactor\n" +
            "   redeemableAmount\n" +
            "   discount\n" +
            "   price\n" +
            "   taxGSTValue\n" +
            "   igst\n" +
            "   isTaxEnabled\n" +
            "  }\n" +
            "  tutor {\n" +
            "   id\n" +
            "   hashCoupons : coupons(limit:1, offset:0){\n" +
            "    id \n" +
            "   }\n" +
            "   coupons(limit:\$limit, offset:\$offset, courseIds:[\$courseId]) {\n" +
            "     id\n" +
            "     code\n" +
            "     name\n" +
            "     amount\n" +
            "     discountType\n" +
            "     couponType\n" +
            "     maxAmount\n" +
            "     totalLimit\n" +
            "     userLimit\n" +
            "     startDateTime\n" +
            "     endDateTime\n" +
            "     courseIds\n" +
            "     isApplicableToAllCourses\n" +
            "      totalRedeem: redeemCount(notInState: REVERSED,isTotalCount: true)\n" +
            "      redeemCount(notInState: REVERSED,isTotalCount: false)\n" +
            "}}}}}\n" +
            "mapper<safejs-  \n" +
            "if (data) {\n" +
            "const hashCoupon = data.withAuth.user.tutor.hashCoupons.length > 0;\n" +
            "const totalCount = data[\"tutor_\"+data.withAuth.user.tutor.id+\"_coupons_total\"]\n" +
            "data = courseOverview(data.withAuth.user.tutor.coupons, data.withAuth.user.coursePrice, totalCount, false, hashCoupon,\"primaryCourseId\", 0, data.withAuth.user.region, data.withAuth.user.language);\n" +
            "if (data) {\n" +
            "data.totalCount = totalCount; }}\n" +
            "-js>\n"

    /**
     * Student counterpart of tutorCouponsQuery; here $courseId may be null. It fetches a page of
     * the student's coupons, inVisibleCouponCount and the student's CLAIMED redeems for the
     * course. The mapper takes only the first redeem, or {coupon: null, id: null} when there is
     * none. It passes that redeem, the page and a total read from the key "student_" + student id
     * + "_coupons_total" to couponApplyAndRemove, then copies totalCount and inVisibleCouponCount
     * onto the result.
     */
    private val studentCouponsQuery: String = "query (\$token: String!, \$limit: Int, \$offset: Int ,\$courseId:String) {\n" +
            " withAuth(token:\$token) {\n" +
            "user {\n" +
            "   region\n" +
            "   language\n" +
            "  id\n" +
            "  student {\n" +
            "   id\n" +
            "   inVisibleCouponCount(courseId: \$courseId)\n" +
            "   coupons(limit:\$limit, offset:\$offset, courseIds:[\$courseId]) {\n" +
            "     id\n" +
            "     code\n" +
            "     name\n" +
            "     amount\n" +
            "     discountType\n" +
            "     couponType\n" +
            "     maxAmount\n" +
            "     totalLimit\n" +
            "     startDateTime\n" +
            "     endDateTime\n" +
            "     courseIds\n" +
            "     isApplicableToAllCourses\n" +
            "}}\n" +
            "  redeems(courseIds:[\$courseId], state: CLAIMED){ \n" +
            "   id\n" +
            "   coupon{\n" +
            "     id\n" +
            "     code\n" +
            "     name\n" +
            "     amount\n" +
            "     discountType\n" +
            "     couponType\n" +
            "     maxAmount\n" +
            "     totalLimit\n" +
            "     startDateTime\n" +
            "     endDateTime\n" +
            "     courseIds\n" +
            "     isApplicableToAllCourses\n" +
            "    }\n" +
            "}}}}\n" +
            "mapper<safejs-  \n" +
            "const inVisibleCouponCount = data.withAuth.user.student.inVisibleCouponCount;\n" +
            "const redeems = data.withAuth.user.redeems &&  data.withAuth.user.redeems.length ? data.withAuth.user.redeems[0] : {coupon: null, id: null};\n" +
            "const totalCount = data[\"student_\"+data.withAuth.user.student.id+\"_coupons_total\"];\n" +
            "data = couponApplyAndRemove(data.withAuth.user.student.coupons, redeems.coupon, redeems.id, totalCount, data.withAuth.user.region, 0, data.withAuth.user.language);\n" +
            "if (data) {\n" +
            "data.totalCount = totalCount;data.inVisibleCouponCount = inVisibleCouponCount; }\n" +
            "-js>\n"

    /**
     * Sent by fetchCourseCoupons. The hashCoupons alias asks for at most one coupon, so hashCoupon
     * only records whether the student has any. Only the first CLAIMED redeem is used: its coupon
     * is wrapped in a one-element array, or null is passed when there is none. The call passes
     * total count 0 and the flag true, where the tutor mapper passes its real total and false.
     * When a redeem id exists, it is copied onto data.label and onto the first coupon.
     */
    private val courseOverviewQuery: String = "query (\$token: String!, \$courseId:String!, \$primaryCourseId: String, \$isBundlingCourse: Boolean) {\n" +
            " withAuth(token:\$token) {\n" +
            "user {\n" +
            "   region\n" +
            "   language\n" +
            "  coursePrice(courseIds: [\$courseId], primaryCourseId: \$primaryCourseId, isBundlingCourse: \$isBundlingCourse){\n" +
            "   id\n" +
            "   handlingFactor\n" +
            "   ifFeeHandledByTutor\n" +
            "   redeemableAmount\n" +
            "   discount\n" +
            "   price\n" +
            "   name\n" +
            "   taxGSTValue\n" +
            "   igst\n" +
            "   isTaxEnabled\n" +
            "  }\n" +
            "  student{\n" +
            "     hashCoupons : coupons(limit:1,offset: 0){\n" +
            "       id\n" +
            "      }\n" +
            "      inVisibleCouponCount(courseId: \$courseId)\n" +
            "   }\n" +
            "  redeems(courseIds: [\$courseId], state: CLAIMED){ \n" +
            "    id\n" +
            "   coupon{\n" +
            "     id\n" +
            "     code\n" +
            "     name\n" +
            "     amount\n" +
            "     discountType\n" +
            "     couponType\n" +
            "     maxAmount\n" +
            "     totalLimit\n" +
            "     userLimit\n" +
            "     startDateTime\n" +
            "     endDateTime\n" +
            "     courseIds\n" +
            "      totalRedeem: redeemCount(notInState: REVERSED,isTotalCount: true)\n" +
            "      redeemCount(notInState: REVERSED,isTotalCount: false)\n" +
            "     isApplicableToAllCourses\n" +
            "    }\n" +
            "   }\n" +
            " }}}\n" +
            "mapper<safejs-  \n" +
            "const hashCoupon = data.withAuth.user.student.hashCoupons.length > 0;\n" +
            "const inVisibleCouponCount = data.withAuth.user.student.inVisibleCouponCount;\n" +
            "const coupon = data.withAuth.user.redeems && data.withAuth.user.redeems.length ? [data.withAuth.user.redeems[0].coupon] : null;\n" +
            "const redeemId = data.withAuth.user.redeems && data.withAuth.user.redeems.length ? data.withAuth.user.redeems[0].id : null;\n" +
            "data = courseOverview(coupon, data.withAuth.user.coursePrice, 0, true, hashCoupon, null, inVisibleCouponCount, data.withAuth.user.region, data.withAuth.user.language);\n" +
            "if (redeemId) {\n" +
            "data.label.redeemId = redeemId ;\n" +
            "data.coupons[0].coupon.redeemId = redeemId }\n" +
            "-js>\n"

    /**
     * Variables token, code, courseId and redeemId come from buildApplyCouponVariables, and
     * isBundlingCourse is fixed to false. The mapper returns the redeem object, holding only id,
     * or null when no coupon matches the code. applyCoupon reads that id as response.data.id.
     */
    private val redeemMutation = "mutation(\$token: String!,\$code: String!, \$courseId: String, \$redeemId: String){\n" +
            "  mutationWithAuth(token:\$token){\n" +
            "    update{\n" +
            "      coupon(code:\$code){\n" +
            "        redeem(courseIds:[\$courseId],redemptionId: \$redeemId, isBundlingCourse: false){\n" +
            "        id\n" +
            "      }\n" +
            "    }\n" +
            "  }\n" +
            "}}\n" +
            "mapper<safejs-\n" +
            "data = data.mutationWithAuth.update.coupon ? data.mutationWithAuth.update.coupon.redeem : null  ;\n" +
            "-js>"

    /**
     * Variables token, code and redemptionId come from buildReverseVariables. The reason sent is
     * fixed text. The mapper returns the reverse result (id and state), or null when no coupon
     * matches the code.
     */
    private val reverseMutation = "mutation(\$token: String!,\$code: String!,\$redemptionId: String){\n" +
            "  mutationWithAuth(token:\$token){\n" +
            "    update {\n" +
            "      coupon(code:\$code){\n" +
            "        reverse(reason: \"Reverse by Android user\", redemptionId :\$redemptionId) {\n" +
            "        id\n" +
            "        state\n" +
            "      }\n" +
            "    }\n" +
            "  }\n" +
            "}}\n" +
            "mapper<safejs-\n" +
            "data = data.mutationWithAuth.update.coupon ? data.mutationWithAuth.update.coupon.reverse : null  ;\n" +
            "-js>"

    /**
     * $courseIds is a non-null list, filled by buildCourseIdsVariables. The mapper returns
     * {data:null} when any level from data down to student.optimumCoupon is missing. Otherwise it
     * lifts optimumCoupon to the top of data and deletes withAuth.
     */
    private val optimumCouponQuery = "query (\$token: String!, \$courseIds: [String]!) {\n" +
            "  withAuth(token: \$token) {\n" +
            "    user {\n" +
            "      id\n" +
            "      student {\n" +
            "        id\n" +
            "        coupons(courseIds: \$courseIds) {\n" +
            "          name\n" +
            "          code\n" +
            "        }\n" +
            "        optimumCoupon(courseIds: \$courseIds) {\n" +
            "          coupon {\n" +
            "            code\n" +
            "            name\n" +
            "          }\n" +
            "          maxDiscount\n" +
            "          hasCoupon\n" +
            "        }\n" +
            "      }\n" +
            "    }\n" +
            "  }\n" +
            "}\n" +
            "mapper<safejs-\n" +
            "if(!(data && data.withAuth && data.withAuth.user && data.withAuth.user.student\n" +
            "&& data.withAuth.user.student.optimumCoupon)){\n" +
            "  return {data:null};\n" +
            "}\n" +
            "data.optimumCoupon = data.withAuth.user.student.optimumCoupon;\n" +
            "delete data.withAuth\n" +
            "-js>"

    /**
     * Serves two purposes: the limit sent with coupon and upcoming-live requests, and the
     * threshold at which a shorter page ends paging.
     */
    private var pageSize: Int = 20


    //Pagination Params
    private var offset: Int = 0
    /**
     * Starts true. It is cleared when a page returns fewer than pageSize items. resetPagination
     * and setHasMore set it again, and hasMoreItems reports it.
     */
    private var hasMore = true
    /**
     * Only setLoading writes this field, and isLoading reports it.
     */
    private var loading = false

    /**
     * Shows the loading indicator before subscribing. Both callbacks hide it again, but only when
     * a view is still attached.
     */
    override fun loadCourseOverview(courseId: Int, toStoreEvent: Boolean, courseBundleId: Int?) {
        if (!isViewAttached) return
        view.showLoading()
        compositeDisposable.add(dataManager.getCourseOverview(dataManager.accessToken, courseId, toStoreEvent, courseBundleId, null)
            .subscribeOn(schedulerProvider.io())
            .observeOn(schedulerProvider.ui())
            .subscribe(
                { response ->
                    if (!isViewAttached) return@subscribe
                    view.hideLoading()
                    // The view receives the overview model together with dataManager.states.
                    view.showOverview(response.overviewModel, dataManager.states)
                }, { throwable ->
                    if (!isViewAttached) return@subscribe
                    view.hideLoading()
                    // A 406 status is shown as access denied with the server's message. It skips
                    // handleError, so no retry data is saved.
                    if(throwable is RetrofitException &&  throwable.statusCode == 406){
                        view.showAccessDenied(throwable.errorMessage)
                    }else{
                        // Saves the exact arguments so retryFailedRequest can call this method
                        // again under API_GET_OVERVIEW.
                        val failedRequestData = Bundle()
                        failedRequestData.putInt(PARAM_COURSE_ID, courseId)
                        failedRequestData.putBoolean(PARAM_TO_STORE_EVENT, toStoreEvent)
                        // The bundle id is stored only when it is non-null. retryFailedRequest
                        // checks containsKey to restore null, because Bundle.getInt returns 0 for
                        // a missing key.
                        courseBundleId?.let { failedRequestData.putInt(PARAM_COURSE_BUNDLE_ID, it) }

                        // A throwable that is not a RetrofitException reaches handleError as
                        // null.
                        handleError(throwable as? RetrofitException, failedRequestData, API_GET_OVERVIEW)
                    }
                }))
    }

    /**
     * Posts the course with Status.YES.value through buildAddToLibraryRequest. Unlike most methods
     * here, it subscribes without first checking for a view. Success only calls onAddedToLibrary.
     */
    override fun addCourseToLibrary(id: Int) {
        compositeDisposable.add(dataManager.postAddToLibrary(dataManager.accessToken, buildAddToLibraryRequest(id))
            .subscribeOn(schedulerProvider.io())
            .observeOn(schedulerProvider.ui())
            .subscribe(
                {
                    if (!isViewAttached) return@subscribe
                    view.onAddedToLibrary()
                },
                { throwable ->
                    if (!isViewAttached) return@subscribe
                    view.hideLoading()

                    // Only the course id is needed to replay this call under
                    // API_ADD_COURSE_TO_LIBRARY.
                    val failedRequestData = Bundle()
                    failedRequestData.putInt(PARAM_COURSE_ID, id)

                    handleError(throwable as? RetrofitException, failedRequestData, API_ADD_COURSE_TO_LIBRARY)
                }))

    }

    /**
     * buildCouponPageRequest picks the tutor or student query. The page position comes from the
     * shared offset, which the success path advances.
     */
    override fun loadCouponPage(fromApply: Boolean, id: Int) {
        if (!isViewAttached) return
        setLoading(true)
        // The reset must happen before buildCouponPageRequest, because buildCouponPageVariables
        // reads offset when the body is built. With fromApply, the list reloads from offset 0.
        if (fromApply)
            resetPagination()

        compositeDisposable.add(dataManager.graphQl(buildCouponPageRequest(id))
            .subscribeOn(schedulerProvider.io())
            .observeOn(schedulerProvider.ui())
            .subscribe(
                { response ->
                    if (!isViewAttached) return@subscribe
                    // Example with pageSize 20 and offset 0: a page of 20 coupons moves offset to
                    // 20 and keeps hasMore true. A later page of 7 sets hasMore false and leaves
                    // offset at 20. A null couponsList changes neither value, and the view still
                    // receives the response.
                    if (response?.errors == null) {
                        response?.data?.let {
                            it.couponsList?.let {
                                if (it.size < pageSize) {
                                    hasMore = false
                                } else {
                                    hasMore = true
                                    offset += pageSize

                                }
                            }
                        }
                        view.showCouponPage(fromApply, response)
                    } else {
                        // Only the first error is considered, and it is shown only when its
                        // message is neither null nor the text "null" in any case.
                        if (response?.errors != null) {
                            val message = response.errors!![0].message
                            if (!(message ?: "null").equals("null", ignoreCase = true))
                                view.showToast(response.errors!![0].message)
                        }
                    }
                }, { throwable ->
                    if (!isViewAttached) {
                        return@subscribe
                    }

                    // Every transport failure shows the same generic string resource, whatever the
                    // throwable is.
                    view.showError(ClassplusApplication.instance.getString(R.string.something_went_wrong))
                }))
    }

    /**
     * Requests courseOverviewQuery through buildOverviewRequest, with courseId also used as
     * primaryCourseId. The whole response goes to the view unless errors are present.
     */
    override fun fetchCourseCoupons(courseId: Int) {
        if (!isViewAttached) return
        compositeDisposable.add(dataManager.graphQl(buildOverviewRequest(courseId))
            .subscribeOn(schedulerProvider.io())
            .observeOn(schedulerProvider.ui())
            .subscribe(
                { response ->
                    if (!isViewAttached) return@subscribe


                    if (response != null && response.errors != null) {
                        val message = response.errors!![0].message
                        // Traces: message "NULL" gives msg "null" and no toast. Message null gives
                        // false from the equals test, then "null" through the elvis, and no toast.
                        // Message "Expired" is shown.
                        val msg = (if (message.equals("null", ignoreCase = true)) "null" else response.errors!![0].message) ?: "null"
                        if (!msg.equals("null", ignoreCase = true))
                            view.showToast(msg)

                    } else
                        view.showCourseCoupons(response)
                }, {
                    if (!isViewAttached) return@subscribe

                    // Shows the RetrofitException message, or null for any other throwable.
                    view.showToast((it as? RetrofitException)?.errorMessage)

                }))
    }

    /**
     * Applies a coupon through redeemMutation, replacing the claim redeemId when one is given.
     * Only the first GraphQL error is shown, and a success passes the redeem id (possibly null)
     * to the view.
     */
    override fun applyCoupon(code: String, courseId: Int, redeemId: String?) {
        if (!isViewAttached) return
        view.showLoading()
        compositeDisposable.add(dataManager.runMutation(buildApplyCouponRequest(courseId, code, redeemId))
            .subscribeOn(schedulerProvider.io())
            .observeOn(schedulerProvider.ui())
            .subscribe(
                { response ->
                    if (!isViewAttached) return@subscribe
                    view.hideLoading()

                    if (response != null && response.errors != null) {
                        view.showToast(response.errors!![0].message)
                    } else
                        view.onCouponApplied(code, response?.data?.id)
                }, {
                    if (!isViewAttached) return@subscribe
                    view.hideLoading()
                    view.showToast((it as? RetrofitException)?.errorMessage)

                }))
    }

    /**
     * Sends the reverse mutation (see buildReverseRequest), passing redeemId as the redemption to
     * reverse. On success the view gets the returned id, which is null when the mapper finds no
     * coupon for the code.
     */
    override fun removeCoupon(code: String, redeemId: String) {
        if (!isViewAttached) return
        view.showLoading()
        compositeDisposable.add(dataManager.runMutation(buildReverseRequest(redeemId, code))
            .subscribeOn(schedulerProvider.io())
            .observeOn(schedulerProvider.ui())
            .subscribe(
                { response ->
                    if (!isViewAttached) return@subscribe
                    view.hideLoading()

                    if (response != null && response.errors != null) {
                        view.showToast(response.errors!![0].message)
                    } else
                        view.onCouponRemoved(code, response?.data?.id)
                }, {
                    if (!isViewAttached) return@subscribe
                    view.hideLoading()
                    view.showToast((it as? RetrofitException)?.errorMessage)

                }))
    }

    /**
     * The body carries courseId and status exactly as given, built by buildLikeRequest.
     */
    override fun setLikeStatus(courseId: Int, status: Int) {
        if (!isViewAttached) return
        compositeDisposable.add(dataManager.postLike(dataManager.accessToken, buildLikeRequest(courseId, status))
            .subscribeOn(schedulerProvider.io())
            .observeOn(schedulerProvider.ui())
            .subscribe(
                { response ->
                    if (!isViewAttached) return@subscribe
                    // The server message is shown on every success. The like state is updated only
                    // when data is present.
                    view.showToast(response.message)
                    response.data?.let {
                        view.updateLikeStatus(it.status)
                    }

                },
                {
                    // Failures are dropped without any message to the user.
                    if (!isViewAttached) return@subscribe
                }
            ))
    }

    /**
     * Pages with pageSize and the shared offset. When refresh is true, offset and hasMore are
     * reset before the request reads them.
     */
    override fun loadUpcomingLive(refresh: Boolean, courseId: Int, isExpired: Boolean?) {
        if (!isViewAttached) return
        setLoading(true)
        if (refresh) {
            resetPagination()
        }
        compositeDisposable.add(dataManager.getUpcomingLive(dataManager.accessToken, courseId, isExpired.nullableBoolean(), pageSize, offset)
            .subscribeOn(schedulerProvider.io())
            .observeOn(schedulerProvider.ui())
            .subscribe(
                { response ->
                    if (!isViewAttached) return@subscribe

                    // Same paging rule as the coupon pages. When the list is null, nothing is
                    // shown and the paging state is unchanged.
                    response?.upcomingDataModel?.upcomingLiveModelList?.let {
                        if (it.size < pageSize) {
                            hasMore = false
                        } else {
                            hasMore = true
                            offset += pageSize

                        }
                        view.showUpcomingLive(refresh, it)
                    }
                }, { throwable ->
                    if (!isViewAttached) return@subscribe
                    // Falls back to an empty string when the throwable is not a RetrofitException
                    // or has no message.
                    view.showError((throwable as? RetrofitException)?.errorMessage ?: "")
                }))
    }

    override fun isLoading(): Boolean {
        return loading
    }

    override fun hasMoreItems(): Boolean {
        return hasMore
    }

    /**
     * The response is handed to the view whole. Errors are ignored, so on failure the view hears
     * nothing.
     */
    override fun fetchMaxDiscountCoupon(courseId: Int) {
        if (!isViewAttached) return

        compositeDisposable.add(dataManager.getMaxDiscountCoupon(buildMaxDiscountRequest(courseId))
            .subscribeOn(schedulerProvider.io())
            .observeOn(schedulerProvider.ui())
            .subscribe(
                { response ->
                    if (!isViewAttached) return@subscribe
                    view.showMaxDiscount(response)
                }, {
                }))
    }

    /**
     * Records courseId, contentId, contentType and the device model from Build.MODEL. Both
     * outcomes are ignored and the view is never touched.
     */
    override fun logContentAccess(courseId: Int, contentId: Int, contentType: Int) {
        val body = JsonObject()
        body.addProperty("courseId", courseId)
        body.addProperty("contentId", contentId)
        body.addProperty("deviceName", Build.MODEL)
        body.addProperty("contentType", contentType)

        compositeDisposable.add(dataManager.postContentAccessLog(dataManager.accessToken, body)
            .subscribeOn(schedulerProvider.io())
            .observeOn(schedulerProvider.ui())
            .subscribe(
                {
                },
                {
                }
            ))
    }

    override fun downloadContent(contentBaseModel: ContentBaseModel, id: Int, parentId: String?) {
        dataManager.saveOfflineContentItem(toDownloadItem(contentBaseModel, id, parentId))
    }

    override fun findCouponPosition(id: String): Int {
        return dataManager.getCouponPosition(id)
    }

    override fun trackCoupon(id: String) {
        dataManager.trackCoupon(id)
    }

    /**
     * Students go through getAgoraSession, everyone else through getLiveSession. Both send the
     * same liveSessionId body, open the session only when data is present, and handle errors the
     * same way.
     */
    fun fetchAgoraSession(id: Int, isScd: Boolean) {
        if (student) {
            compositeDisposable.add(dataManager.getAgoraSession(dataManager.accessToken, buildLiveSessionRequest(id))
                .subscribeOn(schedulerProvider.io())
                .observeOn(schedulerProvider.ui())
                .subscribe(
                    { response ->
                        if (!isViewAttached) return@subscribe
                        response.data?.let {
                            view.openLiveSession(it, isScd)
                        }
                    }, {
                        if (!isViewAttached) return@subscribe

                        // A 406 is shown as access denied. Other failures save the session id and
                        // isScd for a retry.
                        if(it is RetrofitException &&  it.statusCode == 406){
                            view.showAccessDenied(it.errorMessage)
                        }else{

                            val failedRequestData = Bundle()
                            failedRequestData.putInt(PARAM_SESSION_ID, id)
                            failedRequestData.putBoolean(PARAM_SESSION_SCD, isScd)

                            handleError(it as? RetrofitException, failedRequestData, GET_AGORA_SESSION)
                        }
                    }
                ))
        } else {
            // This branch also saves its retry under GET_AGORA_SESSION. On replay,
            // fetchAgoraSession checks student again and picks the branch anew.
            compositeDisposable.add(
                dataManager.getLiveSession(dataManager.accessToken,
                    buildLiveSessionRequest(id))
                    .subscribeOn(schedulerProvider.io())
                    .observeOn(schedulerProvider.ui())
                    .subscribe(
                        { response ->
                            if (!isViewAttached) return@subscribe
                            response.data?.let {
                                view.openLiveSession(it, isScd)
                            }
                        }, {
                            if (!isViewAttached) return@subscribe

                            if(it is RetrofitException &&  it.statusCode == 406){
                                view.showAccessDenied(it.errorMessage)
                            }else{
                                val failedRequestData = Bundle()
                                failedRequestData.putInt(PARAM_SESSION_ID, id)
                                failedRequestData.putBoolean(PARAM_SESSION_SCD, isScd)

                                handleError(it as? RetrofitException, failedRequestData, GET_AGORA_SESSION)
                            }
                        }
                    ))
        }
    }

    /**
     * The courseId is handed back to the view with the list, so the view can tell which course the
     * list belongs to. The call subscribes without first checking for a view.
     */
    override fun loadCourseListByUrl(courseId : Int, url : String) {
        compositeDisposable.add(dataManager.getCourseListByUrl(dataManager.accessToken, url)
                .subscribeOn(schedulerProvider.io())
                .observeOn(schedulerProvider.ui())
                .subscribe(
                        { response ->
                            if (!isViewAttached) return@subscribe

                            view.showCourseList(courseId,response.courseList)
                        }, {
                    //If api call fails, just fail silently
                }
                ))
    }

    /**
     * Dispatches on the tag given to handleError. A null or unknown tag does nothing. For a known
     * tag, failedRequestData must be non-null or the !! throws. Example: a Bundle holding
     * PARAM_COURSE_ID 12 and PARAM_TO_STORE_EVENT true, but no bundle key, under API_GET_OVERVIEW,
     * calls loadCourseOverview(12, true, null).
     */
    override fun retryFailedRequest(failedRequestData: Bundle?, tag: String?) {
        when (tag) {
            API_GET_OVERVIEW -> loadCourseOverview(failedRequestData!!.getInt(PARAM_COURSE_ID), failedRequestData.getBoolean(PARAM_TO_STORE_EVENT, false),
                if (failedRequestData.containsKey(PARAM_COURSE_BUNDLE_ID)) failedRequestData.getInt(PARAM_COURSE_BUNDLE_ID) else null)
            API_ADD_COURSE_TO_LIBRARY -> addCourseToLibrary(failedRequestData!!.getInt(PARAM_COURSE_ID))
            // getBoolean returns false when PARAM_SESSION_SCD is missing.
            GET_AGORA_SESSION -> fetchAgoraSession(failedRequestData!!.getInt(PARAM_SESSION_ID), failedRequestData.getBoolean(PARAM_SESSION_SCD))
        }
    }

    override fun setLoading(loading: Boolean) {
        this.loading = loading
    }

    /**
     * Changes the single flag read by both coupon and upcoming-live paging.
     */
    fun setHasMore(hasMore: Boolean) {
        this.hasMore = hasMore
    }

    private fun buildLikeRequest(courseId: Int, status: Int): JsonObject? {
        val body = JsonObject()
        body.addProperty("courseId", courseId)
        body.addProperty("status", status)
        return body
    }

    /**
     * Wraps reverseMutation and its variables in the {query, variables} body that runMutation
     * sends.
     */
    private fun buildReverseRequest(redeemId: String?, couponCode: String?): JsonObject? {
        val body = JsonObject()
        body.addProperty("query", reverseMutation)
        body.add("variables", buildReverseVariables(redemptionId = redeemId, couponCode = couponCode))
        return body
    }

    /**
     * The query property is added only when the student flag is set. The variables are always
     * added.
     */
    private fun buildMaxDiscountRequest(courseId: Int): JsonObject {
        val body = JsonObject()
        if (student) {
            body.addProperty("query", optimumCouponQuery)
        }
        body.add("variables", buildCourseIdsVariables(courseId))
        return body
    }

    /**
     * Gson stores a null String given to addProperty as JSON null, so a null redemptionId or code
     * is sent explicitly rather than left out.
     */
    private fun buildReverseVariables(redemptionId: String?, couponCode: String?): JsonObject {
        val body = JsonObject()
        body.addProperty("token", dataManager.accessToken)
        body.addProperty("redemptionId", redemptionId)
        body.addProperty("code", couponCode)
        return body
    }


    /**
     * Example: courseId 42 gives courseIds ["42"] next to the token. Ids are sent as strings
     * because $courseIds is declared as [String].
     */
    private fun buildCourseIdsVariables(courseId: Int): JsonObject {
        val body = JsonObject()
        body.addProperty("token", dataManager.accessToken)
        val courseIds = JsonArray()
        courseIds.add(courseId.toString())
        body.add("courseIds", courseIds)
        return body
    }

    /**
     * Same {query, variables} body shape as buildReverseRequest, but for redeemMutation.
     */
    private fun buildApplyCouponRequest(courseId: Int, couponCode: String, redeemId: String?): JsonObject {
        val body = JsonObject()
        body.addProperty("query", redeemMutation)
        body.add("variables", buildApplyCouponVariables(courseId, couponCode, redeemId))
        return body
    }

    /**
     * When redeemId is null or blank the redeemId key is left out, so the mutation's $redeemId is unset rather than an empty string.
     */
    private fun buildApplyCouponVariables(courseId: Int, couponCode: String, redeemId: String?): JsonObject {
        val body = JsonObject()
        body.addProperty("token", dataManager.accessToken)
        // Converted to a string because $courseId is declared as String in redeemMutation.
        body.addProperty("courseId", courseId.toString())
        body.addProperty("code", couponCode)
        if (!redeemId.isNullOrBlank()) body.addProperty("redeemId", redeemId)
        return body
    }

    /**
     * isTutor is checked first, so a user with both flags gets the tutor query, and a body without
     * either flag has no query property. The tutor query uses a one-coupon hashCoupons alias to
     * learn whether any coupon exists. It also fetches coursePrice for this course and reads the
     * total from a key built from the tutor id.
     */
    fun buildCouponPageRequest(courseId: Int): JsonObject {
        val body = JsonObject()
        when {
            isTutor -> {
                body.addProperty("query", tutorCouponsQuery)
            }
            student -> {
                body.addProperty("query", studentCouponsQuery)
            }
        }
        body.add("variables", buildCouponPageVariables(courseId))
        return body
    }

    /**
     * pageSize and offset are read when this runs, so the request reflects any resetPagination
     * done before it.
     */
    private fun buildCouponPageVariables(courseId: Int): JsonObject {
        val body = JsonObject()
        body.addProperty("token", dataManager.accessToken)
        body.addProperty("limit", pageSize)
        body.addProperty("offset", offset)
        body.addProperty("courseId", courseId.toString())
        return body
    }

    /**
     * primaryCourseId repeats courseId, and isBundlingCourse is always false. Both feed the
     * coursePrice arguments of courseOverviewQuery.
     */
    private fun buildOverviewVariables(courseId: Int): JsonObject {
        val body = JsonObject()
        body.addProperty("token", dataManager.accessToken)
        body.addProperty("courseId", courseId.toString())
        body.addProperty("primaryCourseId", courseId.toString())
        body.addProperty("isBundlingCourse", false)
        return body
    }


    private fun buildOverviewRequest(courseId: Int): JsonObject {
        val body = JsonObject()
        body.addProperty("query", courseOverviewQuery)
        body.add("variables", buildOverviewVariables(courseId))
        return body
    }

    /**
     * The status is always Status.YES.value, so this body can only add a course to the library.
     */
    private fun buildAddToLibraryRequest(courseId: Int): JsonObject? {
        val body = JsonObject()
        body.addProperty("courseId", courseId)
        body.addProperty("status", Status.YES.value)
        return body
    }

    /**
     * Resets the state shared by both paged lists. loading is left as it is.
     */
    fun resetPagination() {
        offset = 0
        hasMore = true
    }

    private fun buildLiveSessionRequest(liveSessionId: Int): JsonObject? {
        val body = JsonObject()
        body.addProperty("liveSessionId", liveSessionId)
        return body
    }

    fun toDownloadItem(contentBaseModel: ContentBaseModel, id: Int, parentId: String?): OfflineContentItem {
        // Falls back to the millisecond duration when the formatted duration cannot be parsed
        val duration: Long = try {
            DateUtils.parseDurationToMillis(contentBaseModel.duration)
        } catch (e: Exception) {
            contentBaseModel.durationInMiliSecond
        }

        // A null status becomes -1. The type starts as VIDEO and is replaced below only when
        // parentId is given.
        return OfflineContentItem(
            contentBaseModel.id.toString(), contentBaseModel.name,
            contentBaseModel.description, contentBaseModel.status ?: -1,
            ContentType.VIDEO.value.toString(), contentBaseModel.url, id,
            contentBaseModel.vidKey, duration, contentBaseModel.courseName,
            contentBaseModel.expiryDate, 0, 0L).apply {

            host = contentBaseModel.host
            lastSeek = contentBaseModel.lastSeek
            // A null videoCountAvailable becomes -1.
            videoCountAvailable = contentBaseModel.videoCountAvailable ?: -1
            videoDurationAvailable = contentBaseModel.videoDurationAvailable
            videoMaxDuration = contentBaseModel.videoMaxDuration
            videoMaxCount = contentBaseModel.videoMaxCount
            // Each flag is 0 only when its limit is exactly -1. For videoMaxCount, null gives 1, 5
            // gives 1 and -1 gives 0. Duration uses -1L the same way.
            videoCountFlag = if (contentBaseModel.videoMaxCount == null || contentBaseModel.videoMaxCount != -1) 1 else 0
            videoDurationFlag = if (contentBaseModel.videoMaxDuration == null || contentBaseModel.videoMaxDuration != -1L) 1 else 0
            securedDownloads = contentBaseModel.securedDownloads

            // Progress, byte count, download id and every path start at -1 or "-1".
            progress = -1
            downloadedBytes = -1
            downloadId = "-1"
            downloadPath = "-1"
            localPath = "-1"
            localUrl = "-1"

            // With a parentId, the item becomes a DOCUMENT and takes the parent id and the PDF
            // download permission. Without one, it stays VIDEO and those fields are left unset.
            if (parentId != null) {
                this.parentId = parentId
                type = ContentType.DOCUMENT.value.toString()
                allowOutsideAppPdfDownload = contentBaseModel.isAllowOutSideAppPdfDownload
            }

        }
    }

    /**
     * The tags are passed to handleError and matched in retryFailedRequest. The PARAM keys name
     * Bundle entries, and each must be the same when the Bundle is written and when
     * retryFailedRequest reads it.
     */
    companion object {

        //Course overview request tags
        private const val API_ADD_COURSE_TO_LIBRARY = "API_ADD_COURSE_TO_LIBRARY"
        private const val API_GET_OVERVIEW = "API_GET_OVERVIEW"
        private const val GET_AGORA_SESSION = "GET_AGORA_SESSION"

        //Course overview request param tags
        private const val PARAM_COURSE_ID = "PARAM_COURSE_ID"
        private const val PARAM_TO_STORE_EVENT = "PARAM_TO_STORE_EVENT"
        private const val PARAM_COURSE_BUNDLE_ID = "PARAM_COURSE_BUNDLE_ID"
        private const val PARAM_SESSION_ID = "PARAM_SESSION_ID"

        private const val PARAM_SESSION_SCD = "PARAM_SESSION_SCD"
    }
}
