/*
 * Drives an online course purchase screen through a series of backend calls. It loads the course
 * overview and coupon data, builds JSON bodies for the cart, order, signed payload and final
 * subscription requests, fetches payment gateways, and reports each result to an attached
 * OnlinePurchaseView. Every request runs on the io scheduler, delivers on the ui scheduler and is
 * added to the shared compositeDisposable. Results go to private companion functions that take the
 * presenter as an argument and return before touching the view if it is no longer attached. A
 * failed purchase submission stores its arguments in a Bundle keyed by the PARAM_ constants, and
 * retryFromBundle reads that Bundle back to call submitPurchase again.
 */
package app.course.overview.presenter

import android.os.Bundle
import co.alexis.gdwfl.R
import co.classplus.app.ClassplusApplication
import co.classplus.app.data.model.bundlerecommendation.CartResponseModel
import co.classplus.app.data.model.bundlerecommendation.GatewaysPayloadResponse
import co.classplus.app.data.model.bundlerecommendation.SignedPayloadResponse
import co.classplus.app.data.model.videostore.overview.CourseCouponsModel
import co.classplus.app.data.model.videostore.overview.GetOverviewModel
import co.classplus.app.data.model.videostore.overview.SubscribeCartResponseModel
import co.classplus.app.data.network.retrofit.RetrofitException
import co.classplus.app.ui.base.BasePresenter
import app.data.DataManager
import app.common.utils.CommonUtils
import app.utils.rx.SchedulerProvider
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import io.reactivex.disposables.CompositeDisposable
import javax.inject.Inject

/**
 * Presenter for the online course purchase flow: overview, coupons, cart, order,
 * signed payload, payment gateways and the final subscription.
 */
class OnlinePurchasePresenter<V : OnlinePurchaseView> @Inject constructor(
    dataManager: DataManager,
    schedulerProvider: SchedulerProvider,
    compositeDisposable: CompositeDisposable
) : BasePresenter<V>(dataManager, schedulerProvider, compositeDisposable), OnlinePurchaseContract<V> {

    /**
     * GraphQL query for the course price, region, language and claimed coupon.
     * The mapper block after the GraphQL body reads the queried fields by name (hashCoupons,
     * redeems, coursePrice, region, language), so renaming any of them in the query breaks it.
     * Only the first claimed redeem is used, and its id is copied onto the label and onto the
     * first coupon.
     */
    private val overviewQuery =
        "query (\$token: String!, \$courseId:String!, \$primaryCourseId: String, \$isBundlingCourse: Boolean) {\n withAuth(token:\$token) {\nuser {\n  region\n  language\n  coursePrice(courseIds: [\$courseId], primaryCourseId: \$primaryCourseId, isBundlingCourse: \$isBundlingCourse){\n   id\n   handlingFactor\n   ifFeeHandledByTutor\n   redeemableAmount\n   discount\n   price\n   name\n  }\n  student{\n     hashCoupons : coupons(limit:1,offset: 0){\n       id\n      }\n   }\n  redeems(courseIds: [\$courseId], state: CLAIMED){ \n    id\n   coupon{\n     id\n     code\n     name\n     amount\n     discountType\n     couponType\n     maxAmount\n     totalLimit\n     userLimit\n     startDateTime\n     endDateTime\n     courseIds\n      totalRedeem: redeemCount(notInState: REVERSED,isTotalCount: true)\n      redeemCount(notInState: REVERSED,isTotalCount: false)\n     isApplicableToAllCourses\n    }\n   }\n }}}\nmapper<safejs-  \nconst hashCoupon = data.withAuth.user.student.hashCoupons.length > 0;\nconst coupon = data.withAuth.user.redeems && data.withAuth.user.redeems.length ? [data.withAuth.user.redeems[0].coupon] : null;\nconst redeemId = data.withAuth.user.redeems && data.withAuth.user.redeems.length ? data.withAuth.user.redeems[0].id : null;\ndata = courseOverview(coupon, data.withAuth.user.coursePrice, 0, true, hashCoupon, null, 0, data.withAuth.user.region, data.withAuth.user.language);\nif (redeemId) {\ndata.label.redeemId = redeemId ;\ndata.coupons[0].coupon.redeemId = redeemId }\n-js>\n"

    /**
     * Failures go through handleError with the course id in a Bundle, except 406 responses,
     * which only hide the loader.
     */
    override fun fetchOverview(courseId: Int, isBundlingCourse: Boolean) {
        // Shows the loader before subscribing; onOverviewSuccess and onOverviewError hide it
        // again, but only if the view is still attached.
        view.showLoading()
        // courseId is passed to the error handler as well as the request, so the error path can
        // put it into a Bundle for handleError.
        compositeDisposable.add(
            dataManager.getCourseOverview(dataManager.getAccessToken(), courseId, false, null, isBundlingCourse)
                .subscribeOn(schedulerProvider.io())
                .observeOn(schedulerProvider.ui())
                .subscribe(
                    { model -> onOverviewSuccess(this, model) },
                    { throwable -> onOverviewError(this, courseId, throwable) }
                )
        )
    }

    override fun fetchCoupons(courseId: Int) {
        // With no view attached this returns before the loader is shown, so no request is made.
        if (!isViewAttached) return
        view.showLoading()

        // Sends the overview GraphQL query instead of a REST call; its variables fix
        // isBundlingCourse to false and use courseId as both the course and the primary course.
        compositeDisposable.add(
            dataManager
                .graphQl(buildOverviewRequest(courseId))
                .subscribeOn(schedulerProvider.io())
                .observeOn(schedulerProvider.ui())
                .subscribe(
                    { model -> onCouponsSuccess(this, model) },
                    { throwable -> onCouponsError(this, throwable) }
                )
        )
    }

    override fun addToCart(
        gatewayCode: String?,
        courseId: Int,
        redemptionId: String?,
        currentAmount: Long?,
        couponCode: String?,
        isCouponApplied: Int,
        deliveryAddressId: Int?,
        state: String?,
        installmentId: Int?,
        installmentNumbers: ArrayList<Int>?
    ) {
        if (!isViewAttached) return
        view.showLoading()
        // The body is built before subscribing, so it holds the values passed in this call; for
        // courseId 42 and state "KA" it has courseList [42], checkoutPayload 1 and state "KA" next
        // to the coupon fields.
        val payload = buildCartPayload(
            courseId,
            redemptionId,
            currentAmount,
            couponCode,
            isCouponApplied,
            deliveryAddressId,
            installmentId,
            installmentNumbers,
            gatewayCode,
            state
        )

        // A success hands model.data to showCart; a failure toasts the RetrofitException message,
        // or null for any other throwable.
        compositeDisposable.add(
            dataManager.getCart(dataManager.getAccessToken(), payload)
                .subscribeOn(schedulerProvider.io())
                .observeOn(schedulerProvider.ui())
                .subscribe(
                    { model -> onAddToCartSuccess(this, model) },
                    { throwable -> onAddToCartError(this, throwable) }
                )
        )
    }

    override fun requestSignedPayload(
        courseId: Int,
        redemptionId: String?,
        currentAmount: Long?,
        couponCode: String?,
        isCouponApplied: Int,
        orderId: String?,
        deliveryAddressId: Int?,
        installmentId: Int?,
        installmentNumbers: ArrayList<Int>?
    ) {
        if (!isViewAttached) return
        view.showLoading()
        // withOrderId true adds orderId and a fixed paymentType of "orderId"; for example, orderId
        // "A1" for course 42 gives courseList [42], orderId "A1" and paymentType "orderId".
        val payload = buildOrderPayload(
            withOrderId = true,
            courseId = courseId,
            redemptionId = redemptionId,
            currentAmount = currentAmount,
            couponCode = couponCode,
            isCouponApplied = isCouponApplied,
            orderId = orderId,
            deliveryAddressId = deliveryAddressId,
            installmentId = installmentId,
            installmentNumbers = installmentNumbers
        )

        // showSignedPayload is called only with non-null response data; a missing data object
        // shows the some_error string instead.
        compositeDisposable.add(
            dataManager.getSignedPayload(dataManager.getAccessToken(), payload)
                .subscribeOn(schedulerProvider.io())
                .observeOn(schedulerProvider.ui())
                .subscribe(
                    { response -> onSignedPayloadSuccess(this, response) },
                    { throwable -> onSignedPayloadError(this, throwable) }
                )
        )
    }

    /**
     * Installment numbers are never sent here, only the installment id when it passes
     * isValidId.
     */
    override fun placeOrder(
        courseId: Int,
        redemptionId: String?,
        currentAmount: Long?,
        couponCode: String?,
        isCouponApplied: Int,
        deliveryAddressId: Int?,
        installmentId: Int?
    ) {
        if (!isViewAttached) return
        view.showLoading()
        // withOrderId false leaves both orderId and paymentType out of the body.
        val payload = buildOrderPayload(
            withOrderId = false,
            courseId = courseId,
            redemptionId = redemptionId,
            currentAmount = currentAmount,
            couponCode = couponCode,
            isCouponApplied = isCouponApplied,
            orderId = null,
            deliveryAddressId = deliveryAddressId,
            installmentId = installmentId,
            installmentNumbers = null
        )

        // On success, the order id, gateway order id and gateway timeout from the cart response go
        // to showOrderPlaced; a failure becomes a toast.
        compositeDisposable.add(
            dataManager.getCartForPayment(dataManager.getAccessToken(), payload)
                .subscribeOn(schedulerProvider.io())
                .observeOn(schedulerProvider.ui())
                .subscribe(
                    { model -> onPlaceOrderSuccess(this, model) },
                    { throwable -> onPlaceOrderError(this, throwable) }
                )
        )
    }

    override fun fetchGateways(orderId: Int?, paymentType: String?) {
        if (!isViewAttached) return
        view.showLoading()

        // orderId and paymentType are passed to getGateways unchanged, even when null, and the
        // whole response, not only its data, reaches showGateways.
        compositeDisposable.add(
            dataManager.getGateways(dataManager.getAccessToken(), orderId, paymentType)
                .subscribeOn(schedulerProvider.io())
                .observeOn(schedulerProvider.ui())
                .subscribe(
                    { response -> onGatewaysSuccess(this, response) },
                    { throwable -> onGatewaysError(this, throwable) }
                )
        )
    }

    override fun submitPurchase(
        orderId: String,
        razorpayTransactionId: String,
        amount: Long,
        isSetDefault: Boolean,
        selectedStateName: String,
        selectedStateKey: String?,
        isCouponApplied: Int,
        redemptionId: String?,
        couponCode: String?,
        installmentNumbers: ArrayList<Int>?,
        installmentId: Int?
    ) {
        view.showLoading()
        // The body depends only on these arguments, so a retry with the same values sends the same
        // body.
        val subscribePayload = buildSubscribePayload(
            orderId,
            razorpayTransactionId,
            amount,
            selectedStateName,
            isCouponApplied,
            redemptionId,
            couponCode,
            installmentNumbers,
            installmentId
        )
        // isSetDefault and selectedStateKey are not in the request body; they are used on success
        // to decide whether the state is saved, and on failure they go into the retry Bundle.
        compositeDisposable.add(
            dataManager.subscribeCart(dataManager.getAccessToken(), subscribePayload)
                .subscribeOn(schedulerProvider.io())
                .observeOn(schedulerProvider.ui())
                .subscribe(
                    { model ->
                        onSubscribeCartSuccess(
                            this,
                            isSetDefault,
                            selectedStateKey,
                            selectedStateName,
                            model
                        )
                    },
                    forwardPurchaseFailure(
                        this, orderId, razorpayTransactionId, amount, isSetDefault,
                        selectedStateName, selectedStateKey, isCouponApplied, redemptionId, couponCode
                    )
                )
        )
    }

    /**
     * Re-runs a failed call from the Bundle its error handler built; only API_PURCHASE_COURSE is
     * handled, so any other tag, or a null Bundle, does nothing.
     */
    override fun retryFromBundle(bundle: Bundle?, apiTag: String?) {
        when (apiTag) {
            API_PURCHASE_COURSE -> {
                if (bundle != null) {
                    // A missing string key gives an empty string for the non-null parameters and
                    // null for the nullable ones, and missing numeric and Boolean keys read as 0
                    // and false.
                    submitPurchase(
                        orderId = bundle.getString(PARAM_ORDER_ID, ""),
                        razorpayTransactionId = bundle.getString(PARAM_TRANSACTION_ID, ""),
                        amount = bundle.getLong(PARAM_AMOUNT),
                        isSetDefault = bundle.getBoolean(PARAM_SET_DEF),
                        selectedStateName = bundle.getString(PARAM_SELECTED_STATE_NAME, ""),
                        selectedStateKey = bundle.getString(PARAM_SELECTED_STATE_KEY),
                        isCouponApplied = bundle.getInt(PARAM_IS_COUPON_APPLIED),
                        redemptionId = bundle.getString(PARAM_REDEMPTION_ID),
                        couponCode = bundle.getString(PARAM_COUPON_CODE)
                    )
                }
            }
        }
    }

    /**
     * Shared body for signing and placing orders. Nullable ids and amounts are added as given,
     * while delivery address and installment id are added only when isValidId accepts them. A
     * non-null installment list is always sent, so an empty list gives [].
     */
    fun buildOrderPayload(
        withOrderId: Boolean,
        courseId: Int,
        redemptionId: String?,
        currentAmount: Long?,
        couponCode: String?,
        isCouponApplied: Int,
        orderId: String?,
        deliveryAddressId: Int?,
        installmentId: Int?,
        installmentNumbers: ArrayList<Int>?
    ): JsonObject {
        val payload = JsonObject()
        payload.add("courseList", buildCourseList(courseId))
        payload.addProperty("redemptionId", redemptionId)
        payload.addProperty("currentAmount", currentAmount)
        payload.addProperty("couponCode", couponCode)
        payload.addProperty("isCouponApplied", isCouponApplied)
        if (CommonUtils.isValidId(deliveryAddressId)) payload.addProperty("deliveryAddressId", deliveryAddressId)
        if (CommonUtils.isValidId(installmentId)) payload.addProperty("installmentId", installmentId)
        // The list is copied element by element into a JsonArray, keeping order and duplicates, so
        // [3, 3, 4] is sent as [3,3,4].
        installmentNumbers?.let {
            val array = JsonArray()
            it.forEach { number -> array.add(number) }
            payload.add("installmentNumbers", array)
        }
        if (withOrderId) {
            payload.addProperty("orderId", orderId)
            payload.addProperty("paymentType", "orderId")
        }
        return payload
    }

    /** Cart body: the order fields plus the gateway code, `checkoutPayload: 1` and the state. */
    fun buildCartPayload(
        courseId: Int,
        redemptionId: String?,
        currentAmount: Long?,
        couponCode: String?,
        isCouponApplied: Int,
        deliveryAddressId: Int?,
        installmentId: Int?,
        installmentNumbers: ArrayList<Int>?,
        gatewayCode: String?,
        state: String?
    ): JsonObject {
        // This repeats buildOrderPayload's field code instead of calling it, so a change to the
        // shared order fields has to be made in both builders.
        val payload = JsonObject()
        payload.add("courseList", buildCourseList(courseId))
        payload.addProperty("redemptionId", redemptionId)
        payload.addProperty("currentAmount", currentAmount)
        payload.addProperty("couponCode", couponCode)
        payload.addProperty("isCouponApplied", isCouponApplied)
        // The gateway code is left out unless isNotEmpty accepts it.
        if (CommonUtils.isNotEmpty(gatewayCode)) payload.addProperty("gatewayCode", gatewayCode)
        if (CommonUtils.isValidId(deliveryAddressId)) payload.addProperty("deliveryAddressId", deliveryAddressId)
        if (CommonUtils.isValidId(installmentId)) payload.addProperty("installmentId", installmentId)
        installmentNumbers?.let {
            val array = JsonArray()
            it.forEach { number -> array.add(number) }
            payload.add("installmentNumbers", array)
        }
        payload.addProperty("checkoutPayload", 1)
        // state is added even when null, unlike gatewayCode, which is filtered above.
        payload.addProperty("state", state)
        return payload
    }

    /**
     * Wraps the single course id in an array, so 42 gives [42], the courseList form that both
     * payload builders send.
     */
    fun buildCourseList(courseId: Int) = JsonArray().apply { add(courseId) }

    fun buildOverviewRequest(courseId: Int) =
        JsonObject().apply {
            // The mapper block is part of the same string, so the GraphQL body and the mapper are
            // sent together as one query value.
            addProperty("query", overviewQuery)
            add("variables", buildOverviewVariables(courseId))
        }

    fun buildOverviewVariables(courseId: Int) =
        JsonObject().apply {
            addProperty("token", dataManager.getAccessToken())
            // The ids are sent as strings because the query declares courseId and primaryCourseId
            // as String; 42 becomes "42" for both.
            addProperty("courseId", courseId.toString())
            addProperty("primaryCourseId", courseId.toString())
            // Always false here, whatever value fetchOverview received for isBundlingCourse.
            addProperty("isBundlingCourse", false)
        }

    fun buildSubscribePayload(
        orderId: String,
        razorpayTransactionId: String,
        amount: Long,
        selectedStateName: String,
        isCouponApplied: Int,
        redemptionId: String?,
        couponCode: String?,
        installmentNumbers: ArrayList<Int>?,
        installmentId: Int?
    ): JsonObject {
        // Field names follow the subscribe request: amount is sent as totalAmount and the
        // transaction id as paymentTransactionId.
        val payload = JsonObject().apply {
            addProperty("orderId", orderId)
            addProperty("paymentTransactionId", razorpayTransactionId)
            addProperty("totalAmount", amount)
            addProperty("state", selectedStateName)
        }
        payload.addProperty("isCouponApplied", isCouponApplied)
        payload.addProperty("redemptionId", redemptionId)
        payload.addProperty("couponCode", couponCode)

        // Both installment values must be present. With installmentNumbers [1, 2] and a null
        // installmentId, neither field is sent, while an empty list with an id sends installmentId
        // plus [].
        if (installmentNumbers != null && installmentId != null) {
            payload.addProperty("installmentId", installmentId)
            val installmentNumbersJson = JsonArray()
            for (i in installmentNumbers) {
                installmentNumbersJson.add(i)
            }
            payload.add("installmentNumbers", installmentNumbersJson)
        }
        return payload
    }

    /**
     * The callbacks sit in the companion and take the presenter explicitly, so they reach its view
     * and dataManager through that argument.
     */
    companion object {

        /**
         * These keys are written by onPurchaseFailure and read by retryFromBundle; changing a
         * value on only one side makes a retry read default values.
         */
        const val PARAM_ORDER_ID = "PARAM_ORDER_ID"
        const val PARAM_TRANSACTION_ID = "PARAM_TRANSACTION_ID"
        const val PARAM_AMOUNT = "PARAM_AMOUNT"
        const val PARAM_SET_DEF = "PARAM_SET_DEF"
        const val PARAM_SELECTED_STATE_NAME = "PARAM_SELECTED_STATE_NAME"
        const val PARAM_SELECTED_STATE_KEY = "PARAM_SELECTED_STATE_KEY"
        const val PARAM_IS_COUPON_APPLIED = "PARAM_IS_COUPON_APPLIED"
        const val PARAM_REDEMPTION_ID = "PARAM_REDEMPTION_ID"
        const val PARAM_COUPON_CODE = "PARAM_COUPON_CODE"
        const val PARAM_COURSE_ID = "PARAM_COURSE_ID"
        /**
         * Tags passed to handleError with the Bundle; retryFromBundle acts only on
         * API_PURCHASE_COURSE.
         */
        const val API_PURCHASE_COURSE = "API_PURCHASE_COURSE"
        const val API_GET_OVERVIEW = "API_GET_OVERVIEW"

        private fun onPurchaseFailure(
            presenter: OnlinePurchasePresenter<*>,
            orderId: String,
            razorpayTransactionId: String,
            amount: Long,
            isSetDefault: Boolean,
            selectedStateName: String,
            selectedStateKey: String?,
            isCouponApplied: Int,
            redemptionId: String?,
            couponCode: String?,
            throwable: Throwable
        ) {
            if (!presenter.isViewAttached) return
            presenter.view.hideLoading()
            // Saves the nine values that retryFromBundle reads back, each under its matching
            // PARAM_ key.
            val bundle = Bundle().apply {
                putString(PARAM_ORDER_ID, orderId)
                putString(PARAM_TRANSACTION_ID, razorpayTransactionId)
                putLong(PARAM_AMOUNT, amount)
                putBoolean(PARAM_SET_DEF, isSetDefault)
                putString(PARAM_SELECTED_STATE_NAME, selectedStateName)
                putString(PARAM_SELECTED_STATE_KEY, selectedStateKey)
                putInt(PARAM_IS_COUPON_APPLIED, isCouponApplied)
                putString(PARAM_REDEMPTION_ID, redemptionId)
                putString(PARAM_COUPON_CODE, couponCode)
            }
            // A throwable that is not a RetrofitException reaches handleError as null, still
            // with the retry Bundle.
            presenter.handleError(throwable as? RetrofitException, bundle, API_PURCHASE_COURSE)
        }

        private fun onSubscribeCartSuccess(
            presenter: OnlinePurchasePresenter<*>,
            isSetDefault: Boolean,
            selectedStateKey: String?,
            selectedStateName: String,
            subscribeCartResponseModel: SubscribeCartResponseModel
        ) {
            if (!presenter.isViewAttached) return
            presenter.view.hideLoading()
            // The chosen state is saved before the response message is checked, so it is stored
            // even when a server message replaces the success screen.
            if (isSetDefault) {
                presenter.dataManager.updateSelectedState(
                    selectedStateKey,
                    selectedStateName
                )
            }
            // When isTrue accepts the possibly null showMessage flag, the server message is
            // toasted and showPurchaseSuccess is skipped.
            if (CommonUtils.isTrue(subscribeCartResponseModel.subscribeCartDataModel?.showMessage)) {
                presenter.view.showToast(subscribeCartResponseModel.subscribeCartDataModel?.messageText)
                return
            }
            presenter.view.showPurchaseSuccess()
        }

        private fun onSignedPayloadSuccess(
            presenter: OnlinePurchasePresenter<*>,
            response: SignedPayloadResponse
        ) {
            if (!presenter.isViewAttached) return
            presenter.view.hideLoading()
            val data = response.data
            if (data != null) {
                presenter.view.showSignedPayload(data)
            } else {
                // The text comes from the view's context, which the attached check above ensures
                // is reachable.
                presenter.view.showError(presenter.view.context.getString(R.string.some_error))
            }
        }

        private fun onSignedPayloadError(
            presenter: OnlinePurchasePresenter<*>,
            throwable: Throwable?
        ) {
            if (!presenter.isViewAttached) return
            presenter.view.hideLoading()
            // Only a RetrofitException supplies a message here; any other throwable leads to
            // showError(null).
            presenter.view.showError((throwable as? RetrofitException)?.message())
        }

        private fun onOverviewSuccess(
            presenter: OnlinePurchasePresenter<*>,
            model: GetOverviewModel
        ) {
            if (!presenter.isViewAttached) return
            presenter.view.hideLoading()
            // The stored states are read when the overview arrives and passed with it, so the
            // screen gets both in one call.
            val states = presenter.dataManager.getStates()

            presenter.view.showOverview(model.overviewModel, states)
        }

        private fun onOverviewError(
            presenter: OnlinePurchasePresenter<*>,
            courseId: Int,
            throwable: Throwable
        ) {
            if (!presenter.isViewAttached) return
            presenter.view.hideLoading()
            // The safe cast turns any non-Retrofit throwable into null, and that null still
            // reaches handleError with the course id Bundle.
            val error = throwable as? RetrofitException

            // 406 responses are not passed to the API error handling
            if (error == null || error.statusCode != 406) {
                presenter.handleError(error, Bundle().apply {
                    putInt(PARAM_COURSE_ID, courseId)
                }, API_GET_OVERVIEW)
            }
        }

        private fun onPlaceOrderError(
            presenter: OnlinePurchasePresenter<*>,
            throwable: Throwable?
        ) {
            if (!presenter.isViewAttached) return
            presenter.view.hideLoading()
            // The cart and gateway errors below use the same toast handling: the RetrofitException
            // message, or null for any other throwable.
            presenter.view.showToast((throwable as? RetrofitException)?.message())
        }

        private fun onPlaceOrderSuccess(
            presenter: OnlinePurchasePresenter<*>,
            model: CartResponseModel
        ) {
            if (!presenter.isViewAttached) return
            presenter.view.hideLoading()
            // The three values go to the view exactly as they arrive in the cart response.
            presenter.view.showOrderPlaced(
                model.data.orderId,
                model.data.gatewayOrderId,
                model.data.gatewayTimeout
            )
        }

        private fun onAddToCartSuccess(
            presenter: OnlinePurchasePresenter<*>,
            model: CartResponseModel
        ) {
            if (!presenter.isViewAttached) return
            presenter.view.hideLoading()
            presenter.view.showCart(model.data)
        }

        private fun onAddToCartError(
            presenter: OnlinePurchasePresenter<*>,
            throwable: Throwable?
        ) {
            if (!presenter.isViewAttached) return
            presenter.view.hideLoading()
            presenter.view.showToast((throwable as? RetrofitException)?.message())
        }

        private fun onGatewaysSuccess(
            presenter: OnlinePurchasePresenter<*>,
            response: GatewaysPayloadResponse
        ) {
            if (!presenter.isViewAttached) return
            presenter.view.hideLoading()
            presenter.view.showGateways(response)
        }

        private fun onGatewaysError(
            presenter: OnlinePurchasePresenter<*>,
            throwable: Throwable?
        ) {
            if (!presenter.isViewAttached) return
            presenter.view.hideLoading()
            presenter.view.showToast((throwable as? RetrofitException)?.message())
        }

        private fun onCouponsSuccess(
            presenter: OnlinePurchasePresenter<*>,
            model: CourseCouponsModel?
        ) {
            if (!presenter.isViewAttached) return
            presenter.view.hideLoading()
            // Any errors list, even one whose message is blank, prevents showCoupons from being
            // called.
            val errors = model?.errors
            if (errors != null) {
                // A null message becomes "null", and the ignore-case test then also hides a server
                // message that is literally "null" or "NULL"; only other messages are toasted.
                val errorMessage = errors[0].message ?: "null"
                if (!errorMessage.equals("null", ignoreCase = true)) {
                    presenter.view.showToast(errorMessage)
                }
            } else {
                // model may be null here as well, and it is passed on unchanged.
                presenter.view.showCoupons(model)
            }
        }

        private fun onCouponsError(
            presenter: OnlinePurchasePresenter<*>,
            throwable: Throwable
        ) {
            if (!presenter.isViewAttached) return
            presenter.view.hideLoading()
            // The throwable is not inspected; every failure shows the same something_went_wrong
            // text, read from the application instance.
            presenter.view.showError(ClassplusApplication.instance.getString(R.string.something_went_wrong))
        }

        /**
         * Returns a lambda that captures the purchase arguments and adds the throwable when it
         * runs, giving subscribe a one-argument error handler.
         */
        private fun forwardPurchaseFailure(
            presenter: OnlinePurchasePresenter<*>,
            orderId: String,
            razorpayTransactionId: String,
            amount: Long,
            isSetDefault: Boolean,
            selectedStateName: String,
            selectedStateKey: String?,
            isCouponApplied: Int,
            redemptionId: String?,
            couponCode: String?
        ): (Throwable) -> Unit = { throwable ->
            onPurchaseFailure(
                presenter,
                orderId,
                razorpayTransactionId,
                amount,
                isSetDefault,
                selectedStateName,
                selectedStateKey,
                isCouponApplied,
                redemptionId,
                couponCode,
                throwable
            )
        }
    }
}
