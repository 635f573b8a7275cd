/*
 * Drives the bundle overview screen. Each network call runs on the io scheduler, delivers on the
 * ui scheduler and is added to the shared CompositeDisposable. The builder methods turn screen
 * arguments into Gson JSON bodies: buildVariables feeds the GraphQL coupon query,
 * buildPurchaseBody creates a payment order, and buildPaymentBody confirms payment for that order.
 * Purchase takes two calls: buyCourse delivers an orderId to showPurchaseSuccess, and
 * confirmPurchase later takes an orderId. Failures of fetchBundle and confirmPurchase are saved
 * into a Bundle under a tag, so onRetry can replay the same call.
 */
package app.ui.bundle

import android.os.Bundle

import co.classplus.app.data.model.bundlerecommendation.BaseBundleModel
import co.classplus.app.data.model.videostore.overview.CourseCouponsModel
import co.classplus.app.data.network.retrofit.RetrofitException
import co.classplus.app.ui.base.BasePresenter

import app.data.DataManager
import app.utils.rx.SchedulerProvider

import com.google.gson.JsonArray
import com.google.gson.JsonObject

import io.reactivex.disposables.CompositeDisposable

import java.util.HashSet

import javax.inject.Inject

class BundleOverviewPresenter <V : BundleOverviewView> @Inject constructor(
    dataManager: DataManager,
    schedulerProvider: SchedulerProvider,
    compositeDisposable: CompositeDisposable
) : BasePresenter<V>(dataManager, schedulerProvider, compositeDisposable),
    BundleOverviewContract<V> {

    // GraphQL query for course prices and claimed coupons; the trailing mapper block reshapes the result
    var couponQuery: String =
        "query (\$token: String!, \$courseIds:[String], \$primaryCourseId: String, \$isBundlingCourse: Boolean) {\n" +
                " withAuth(token:\$token) {\n" +
                "user {\n" +
                "  region\n" +
                "  language\n" +
                "  coursePrice(courseIds: \$courseIds , primaryCourseId:\$primaryCourseId, isBundlingCourse: \$isBundlingCourse){\n" +
                "   id\n" +
                "   handlingFactor\n" +
                "   ifFeeHandledByTutor\n" +
                "   redeemableAmount\n" +
                "   discount\n" +
                "   price\n" +
                "   name\n" +
                "  }\n" +
                "  student{\n" +
                "     hashCoupons : coupons(limit:1,offset: 0){\n" +
                "       id\n" +
                "      }\n" +
                "   }\n" +
                "  redeems(courseIds: \$courseIds, state: CLAIMED){ \n" +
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
                "     totalRedeem: redeemCount(notInState: REVERSED,isTotalCount: true)\n" +
                "     redeemCount(notInState: REVERSED,isTotalCount: false)\n" +
                "     isApplicableToAllCourses\n" +
                "    }\n" +
                "   }\n" +
                " }}}\n" +
                "mapper<safejs-  \n" +
                "const hashCoupon = data.withAuth.user.student.hashCoupons.length > 0;\n" +
                "const coupon = data.withAuth.user.redeems && data.withAuth.user.redeems.length ? [data.withAuth.user.redeems[0].coupon] : null;\n" +
                "const redeemId = data.withAuth.user.redeems && data.withAuth.user.redeems.length ? data.withAuth.user.redeems[0].id : null;\n" +
                "data = courseOverview(coupon, data.withAuth.user.coursePrice, 0, true, hashCoupon, null, 0, data.withAuth.user.region, data.withAuth.user.language);\n" +
                "if (redeemId) {\n" +
                "data.label.redeemId = redeemId ;\n" +
                "data.coupons[0].coupon.redeemId = redeemId }\n" +
                "-js>\n"

    /**
     * Requests the bundle by id with the stored access token, passing a null bundleId through
     * unchanged. It then shows the first error message, or shows the empty state, or passes the
     * model to showBundle.
     */
    override fun fetchBundle(bundleId: String?) {
        getView().showLoading()
        getCompositeDisposable().add(getDataManager().getBundleRecommendation(getDataManager().getAccessToken(), bundleId).subscribeOn(getSchedulerProvider().io())
            .observeOn(getSchedulerProvider().ui()).subscribe({ response ->
                if (!isViewAttached()) return@subscribe

                getView().hideLoading()

                val baseBundleModel: BaseBundleModel? = response

                // Errors end here only when a view was there to show them
                baseBundleModel?.errors?.let { errors ->
                    getView()?.showError(errors[0].getMessage())?.let { return@subscribe }
                }

                when {
                    // A null response, null data and an empty data map are all treated as empty,
                    // so showBundle is reached only when data has at least one key.
                    baseBundleModel?.data?.keys.isNullOrEmpty() -> {
                        getView().hideLoading()
                        getView().showEmpty()
                    }
                    baseBundleModel != null -> {
                        getView().showBundle(baseBundleModel)
                    }
                }
            }, {
                if (!isViewAttached()) return@subscribe
                getView().hideLoading()
                // The bundle id is saved under the same key that is used as the tag, so onRetry
                // can read it back and call fetchBundle again.
                val bundle = Bundle()
                bundle.putSerializable("FETCH_BUNDLE_COURSE", bundleId)
                handleError(it as? RetrofitException, bundle, "FETCH_BUNDLE_COURSE")
            }
            ))
    }

    /**
     * Wraps couponQuery and its variables in the usual GraphQL request shape, {"query":
     * couponQuery, "variables": {"token": ..., "courseIds": [...], ...}}.
     */
    fun buildCouponRequest(courseId: String, courseIds: HashSet<Int>?): JsonObject? {
        val request = JsonObject()
        request.addProperty("query", couponQuery)
        request.add("variables", buildVariables(courseId, courseIds))
        return request
    }

    /**
     * Makes no request when no view is attached. When the response carries errors, only the first
     * message is shown; otherwise the whole model, which may be null, goes to showCoupons. A
     * throwable that is not a RetrofitException shows a null message.
     */
    override fun fetchCoupons(courseId: String, courseIds: HashSet<Int>?) {
        if (!isViewAttached()) return
        getView().showLoading()
        getCompositeDisposable().add(getDataManager().graphQl(buildCouponRequest(courseId, courseIds)).subscribeOn(getSchedulerProvider().io())
            .observeOn(getSchedulerProvider().ui()).subscribe({ response ->
                if (!isViewAttached()) return@subscribe
                getView().hideLoading()
                val model: CourseCouponsModel? = response
                val errors = model?.errors
                when {
                    errors != null -> getView().showError(errors[0].getMessage())
                    else -> getView().showCoupons(model)
                }
            }, { throwable ->
                if (!isViewAttached()) return@subscribe
                getView().hideLoading()
                getView().showError((throwable as? RetrofitException)?.getErrorMessage())
            }
            ))
    }

    /**
     * Builds the query variables: token, primaryCourseId, isBundlingCourse always true, and
     * courseIds with courseId first and then every id from the set. For example, courseId "12"
     * with courseIds {40} gives ["12", "40"], and a null set leaves only ["12"]. The primary id is
     * not removed from the set, so if it is also in the set it appears twice.
     */
    fun buildVariables(courseId: String, courseIds: HashSet<Int>?): JsonObject? {
        val variables = JsonObject()
        variables.addProperty("token", getDataManager().getAccessToken())
        variables.addProperty("primaryCourseId", courseId)
        variables.addProperty("isBundlingCourse", true)
        val coursesList = JsonArray()
        coursesList.add(courseId)
        courseIds?.let {
            for(id in it){
                id?.let {
                    // Ids are added as strings to match the query's [String] type for courseIds.
                    coursesList.add("" + it)
                }
            }
        }
        variables.add("courseIds", coursesList)
        return variables
    }

    /**
     * First purchase step: posts the course list and coupon details to getCartForPayment, then
     * hands the returned order id and status to showPurchaseSuccess. Unlike confirmPurchase, a
     * failure here only shows a message and is not saved for onRetry.
     */
    override fun buyCourse(
        courseIds: HashSet<Int>,
        orderId: String?,
        redemptionId: String?,
        currentAmount: Long?,
        couponCode: String?,
        isCouponApplied: Int
    ) {
       if (!isViewAttached()) return
        getView().showLoading()
        getCompositeDisposable().add(getDataManager().getCartForPayment(
            getDataManager().getAccessToken(),
            buildPurchaseBody(courseIds, orderId, redemptionId, currentAmount, couponCode, isCouponApplied)
        )
            .subscribeOn(getSchedulerProvider().io())
            .observeOn(getSchedulerProvider().ui())
            .subscribe(
                 { paymentDetails ->
                     if (!isViewAttached()) return@subscribe
                     getView().hideLoading()
                     getView().showPurchaseSuccess(paymentDetails.data.orderId, paymentDetails.status)
                },
                { throwable ->
                    if (!isViewAttached()) return@subscribe
                    getView().hideLoading()
                    getView().showError((throwable as? RetrofitException)?.getErrorMessage())
                }
            ))
    }

    /**
     * Null arguments become JSON null members rather than being dropped, so the object always
     * holds all six keys. isCouponApplied is sent as the Int passed in, not as a boolean.
     */
    fun buildPurchaseBody(
        courseIds: HashSet<Int>?,
        orderId: String?,
        redemptionId: String?,
        currentAmount: Long?,
        couponCode: String?,
        isCouponApplied: Int
    ): JsonObject? {
        val jsonObject = JsonObject()
        jsonObject.add("courseList", buildCourseList(courseIds))
        jsonObject.addProperty("redemptionId", redemptionId)
        jsonObject.addProperty("currentAmount", currentAmount)
        jsonObject.addProperty("couponCode", couponCode)
        jsonObject.addProperty("isCouponApplied", isCouponApplied)
        jsonObject.addProperty("orderId", orderId)
        return jsonObject
    }

    /**
     * Unlike buildVariables, ids go out as JSON numbers: {3, 7} becomes [3, 7] in the set's
     * iteration order. A null set yields an empty array, never null.
     */
    fun buildCourseList(courseIds: HashSet<Int>?): JsonArray? {
        val list = JsonArray()
        courseIds?.let {
            for(id in it){
                id?.let {
                    list.add(id)
                }
            }
        }
        return list
    }


    /**
     * Second purchase step: sends the payment transaction for the order to subscribeCart. On
     * success it only calls showSubscribeSuccess and does not read the response body.
     */
    override fun confirmPurchase(
        orderId: String?,
        razorpayTransactionId: String,
        amount: Long,
        stateName: String?,
        isCouponApplied: Int,
        redemptionId: String?,
        couponCode: String?
    ) {
        getView().showLoading()
        getCompositeDisposable().add(
            getDataManager().subscribeCart(getDataManager().getAccessToken(), buildPaymentBody(orderId, razorpayTransactionId, amount, stateName, isCouponApplied, redemptionId, couponCode))
                .subscribeOn(getSchedulerProvider().io())
                .observeOn(getSchedulerProvider().ui())
                .subscribe(
                    { responseBody ->
                        if (!isViewAttached()) return@subscribe
                        getView().hideLoading()
                        getView().showSubscribeSuccess()
                    },
                    { throwable ->
                        if (!isViewAttached()) return@subscribe
                        getView().hideLoading()
                        // Every argument is stored under its own key so that onRetry can rebuild
                        // the identical call. These keys must stay in step with the ones read back
                        // in onRetry.
                        val bundle = Bundle()
                        bundle.putString("PARAM_ORDER_ID", orderId)
                        bundle.putString("PARAM_TRANSACTION_ID", razorpayTransactionId)
                        bundle.putLong("PARAM_AMOUNT", amount)
                        bundle.putString("PARAM_SELECTED_STATE_NAME", stateName)
                        bundle.putInt("PARAM_IS_COUPON_APPLIED", isCouponApplied)
                        bundle.putString("PARAM_REDEMPTION_ID", redemptionId)
                        bundle.putString("PARAM_COUPON_CODE", couponCode)
                        handleError(throwable as? RetrofitException, bundle, "API_PURCHASE_COURSE")
                    })
        )
    }

    /**
     * The body keys differ from the parameter names: clientOrderId goes out as orderId and state
     * as state. totalAmount is sent unchanged, and null strings become JSON null members.
     */
    fun buildPaymentBody(
        clientOrderId: String?,
        paymentTransactionId: String,
        totalAmount: Long,
        state: String?,
        isCouponApplied: Int,
        redemptionId: String?,
        couponCode: String?
    ): JsonObject? {
        val body = JsonObject()
        body.addProperty("orderId", clientOrderId)
        body.addProperty("state", state)
        body.addProperty("paymentTransactionId", paymentTransactionId)
        body.addProperty("totalAmount", totalAmount)
        body.addProperty("isCouponApplied", isCouponApplied)
        body.addProperty("redemptionId", redemptionId)
        body.addProperty("couponCode", couponCode)
        return body
    }

    /**
     * Runs the base retry first, then replays the failed call whose tag matches one of the two
     * tags saved above. Any other tag does nothing more here.
     */
    override fun onRetry(data: Bundle?, tag: String?) {
        super.onRetry(data, tag)
        if (tag == "FETCH_BUNDLE_COURSE") {
            fetchBundle(data?.getSerializable("FETCH_BUNDLE_COURSE") as String?)
        }else if (tag == "API_PURCHASE_COURSE") {
            data?.let { data ->
                val orderId = data.getString("PARAM_ORDER_ID", "")
                val razorpayTransactionId = data.getString("PARAM_TRANSACTION_ID", "")
                confirmPurchase(
                    orderId, razorpayTransactionId, data.getLong("PARAM_AMOUNT"),
                    data.getString("PARAM_SELECTED_STATE_NAME", ""), data.getInt("PARAM_IS_COUPON_APPLIED"),
                    data.getString("PARAM_REDEMPTION_ID", ""), data.getString("PARAM_COUPON_CODE", "")
                )
            }
        }
    }

    /**
     * Reads the states from the DataManager and passes them, possibly null, to showOverviewStates
     * without showing a loading indicator.
     */
    override fun loadOverview() {
        getView().showOverviewStates(getDataManager().getStates())
    }

    companion object {

    }
}
