/*
 * Runs the network work of a course overview screen. Most public calls check that the view is
 * attached, show a loader, run one DataManager request on the io scheduler and deliver the result
 * on the ui scheduler. Each disposable goes into the shared CompositeDisposable. Request bodies
 * are Gson JsonObjects built by the build*Payload helpers and the companion helpers. Every
 * callback checks attachment again before it touches mvpView, because the view can detach while a
 * request is in flight. Course-management failures are stored in a Bundle under a tag for
 * handleError, and retryRequest maps that tag back to the same method, so the code that writes
 * each key and the code that reads it must stay in step.
 */
package app.course.overview.presenter

import android.os.Bundle
import app.common.utils.CommonUtils
import app.data.DataManager
import app.utils.rx.SchedulerProvider
import co.alexis.gdwfl.R
import co.classplus.app.data.model.videostore.overview.ResellPermissionModel
import co.classplus.app.data.network.retrofit.RetrofitException
import co.classplus.app.ui.base.BasePresenter
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import io.reactivex.disposables.CompositeDisposable
import javax.inject.Inject

/**
 * Presenter for the online course overview screen. It runs cart, payment, publish and delete
 * requests and reports results to the attached view. Failed requests that go through
 * handleError pass a Bundle and a request tag, and retryRequest reads that same tag and those
 * same keys back.
 */
class OnlineOverviewPresenterImpl<V : OnlineOverviewView> @Inject constructor(
    dataManager: DataManager, schedulerProvider: SchedulerProvider, compositeDisposable:
    CompositeDisposable
) : BasePresenter<V>(dataManager, schedulerProvider, compositeDisposable),
    OnlineOverviewPresenter<V> {

    /**
     * Loads the cart for one course with optional coupon, address, installment and gateway
     * details. Failures only show a message and are never tagged for retry.
     */
    override fun fetchCart(
        gatewayCode: String?,
        courseId: Int,
        redemptionId: String?,
        currentAmount: Long?,
        couponCode: String?,
        isCouponApplied: Int,
        deliveryAddressId: Int?,
        state: String?,
        activeInstallmentId: Int?,
        installmentNumbers: ArrayList<Int>?
    ) {
        if (!isViewAttached) {
            return
        }

        mvpView.showLoading()
        // The body comes from buildCartPayload, which takes gatewayCode and state last, so these
        // arguments are in a different order from fetchCart's own parameters.
        compositeDisposable.add(
            dataManager.getCart(
                dataManager.accessToken, buildCartPayload(
                    courseId, redemptionId, currentAmount, couponCode, isCouponApplied,
                    deliveryAddressId, activeInstallmentId, installmentNumbers, gatewayCode, state
                )
            )
                .subscribeOn(schedulerProvider.io())
                .observeOn(schedulerProvider.ui())
                .subscribe(
                    { cartResponseModel ->
                        if (!isViewAttached) {
                            return@subscribe
                        }
                        mvpView.hideProgress()
                        mvpView.showCartData(cartResponseModel.data)
                    }
                ) {
                    if (!isViewAttached) {
                        return@subscribe
                    }
                    mvpView.hideProgress()
                    // An error that is not a RetrofitException gives a null message here. Cart
                    // failures never go to handleError, so retryRequest cannot replay them.
                    mvpView.showMessage((it as? RetrofitException)?.errorMessage)
                }
        )
    }

    /**
     * Builds the getCart body. Example: courseId 42, gatewayCode "G1", address id 7 and
     * installment id 3 (if isValidId accepts both) and installmentNumbers [1, 2] give courseList
     * [42], the amount and coupon fields, gatewayCode "G1", deliveryAddressId 7, installmentId 3,
     * installmentNumbers [1, 2], checkoutPayload 1 and state.
     */
    fun buildCartPayload(
        courseId: Int,
        redemptionId: String?,
        currentAmount: Long?,
        couponCode: String?,
        isCouponApplied: Int,
        deliveryAddressId: Int?,
        activeInstallmentId: Int?,
        installmentNumbers: ArrayList<Int>?,
        gatewayCode: String?,
        state: String?
    ) = JsonObject().also { obj ->
        obj.add("courseList", buildCourseList(courseId))
        // redemptionId, currentAmount, couponCode and state are added even when they are null.
        // Gson stores a null value as JSON null, so the key is present rather than left out.
        obj.addProperty("redemptionId", redemptionId)
        obj.addProperty("currentAmount", currentAmount)
        obj.addProperty("couponCode", couponCode)
        obj.addProperty("isCouponApplied", isCouponApplied)
        // gatewayCode is optional. It is sent only when CommonUtils.isNotEmpty accepts it, and
        // otherwise the key is absent.
        if(CommonUtils.isNotEmpty(gatewayCode)) {
            obj.addProperty("gatewayCode", gatewayCode)
        }
        // Address and installment ids are sent only when CommonUtils.isValidId accepts them. The
        // installment id goes out under the key installmentId, not activeInstallmentId.
        if (CommonUtils.isValidId(deliveryAddressId)) {
            obj.addProperty("deliveryAddressId", deliveryAddressId)
        }
        if (CommonUtils.isValidId(activeInstallmentId)) {
            obj.addProperty("installmentId", activeInstallmentId)
        }
        // A null list leaves the key out, while an empty list still sends installmentNumbers as an
        // empty array.
        if (installmentNumbers != null) {
            val arr = JsonArray()
            installmentNumbers.forEach { arr.add(it) }
            obj.add("installmentNumbers", arr)
        }
        // checkoutPayload is always 1 here. buildOrderPayload sets neither this nor gatewayCode or
        // state.
        obj.addProperty("checkoutPayload", 1)
        obj.addProperty("state", state)
    }

    /**
     * Requests a signed payload for an order. It passes true to buildOrderPayload, so the body
     * carries orderId and paymentType "orderId".
     */
    override fun fetchSignedPayload(
        courseId: Int,
        redemptionId: String?,
        currentAmount: Long?,
        couponCode: String?,
        isCouponApplied: Int,
        orderId: String?,
        deliveryAddressId: Int?,
        activeInstallmentId: Int?,
        installmentNumbers: ArrayList<Int>?
    ) {
        if (!isViewAttached) return

        mvpView.showLoading()
        compositeDisposable.add(
            dataManager.getSignedPayload(
                dataManager.accessToken, buildOrderPayload(
                    true, courseId, redemptionId, currentAmount, couponCode, isCouponApplied,
                    orderId, deliveryAddressId, activeInstallmentId, installmentNumbers
                )
            )
                .subscribeOn(schedulerProvider.io())
                .observeOn(schedulerProvider.ui())
                .subscribe(
                    { signedPayload ->
                        if (!isViewAttached) return@subscribe

                        mvpView.hideProgress()
                        // A successful response with null data is reported with the some_error
                        // string resource instead of reaching showSignedPayload.
                        val data = signedPayload.data
                        if (data != null) {
                            mvpView.showSignedPayload(data)
                        } else
                            mvpView.showError(mvpView.context.getString(R.string.some_error))
                    }
                ) { throwable ->
                    if (!isViewAttached) return@subscribe

                    mvpView.hideProgress()
                    // Failures use showError here, whereas the other cart calls use showMessage.
                    // These failures are not retryable.
                    mvpView.showError((throwable as? RetrofitException)?.errorMessage)
                })
    }

    /**
     * Sends courseStatusBody(id, status) to publishUnpublishCourse. markCourseFeatured sends the
     * same body shape to a different endpoint.
     */
    override fun updateCourseStatus(id: Int, status: Int) {
        if (!isViewAttached) {
            return
        }

        mvpView.showProgress()

        compositeDisposable.add(
            dataManager.publishUnpublishCourse(
                dataManager.accessToken,
                courseStatusBody(id, status)
            )
                .subscribeOn(schedulerProvider.io())
                .observeOn(schedulerProvider.ui())
                .subscribe(
                    { model ->
                        if (!isViewAttached) {
                            return@subscribe
                        }
                        mvpView.hideLoading()
                        // The server message is shown in both outcomes, before the branch below.
                        mvpView.showMessage(model.message)
                        val publishUnpublishModel = model.publishUnpublishModel
                        // If the response carries publishUnpublishModel, its isOpenModal flag goes
                        // to showPublishModal and the course view is not refreshed. The view
                        // refreshes only when that model is absent.
                        if (publishUnpublishModel != null)
                            mvpView.showPublishModal(publishUnpublishModel.isOpenModal)
                        else
                            mvpView.refreshCourseView()
                    }
                ) {
                    if (!isViewAttached) {
                        return@subscribe
                    }
                    mvpView.hideLoading()
                    val retrofitException = it as? RetrofitException
                    // After the loader is hidden, a 406 status ends handling. It is not passed to
                    // handleError, so no retry is offered for it. An error that is not a
                    // RetrofitException reaches handleError as null.
                    if (retrofitException?.statusCode == 406) {
                        return@subscribe
                    }
                    // These keys and the tag must match the API_UPDATE_COURSE_STATUS branch of
                    // retryRequest, which reads PARAM_COURSE_ID and PARAM_STATUS back.
                    val bundle = Bundle()
                    bundle.putInt("PARAM_COURSE_ID", id)
                    bundle.putInt("PARAM_STATUS", status)
                    handleError(retrofitException, bundle, "API_UPDATE_COURSE_STATUS")
                }
        )
    }

    /**
     * Loads payment gateways for a course and a state. Either value may be null, and both are
     * passed straight to DataManager.
     */
    override fun fetchGateways(courseId: Int?, state: String?) {
        if (!isViewAttached) return

        mvpView.showLoading()
        compositeDisposable.add(
            dataManager.getGateways(
                dataManager.accessToken,
                courseId,
                state
            )
                .subscribeOn(schedulerProvider.io())
                .observeOn(schedulerProvider.ui())
                .subscribe(
                    { gateways ->
                        if (!isViewAttached) return@subscribe

                        mvpView.hideProgress()
                        mvpView.showGateways(gateways)
                    }
                ) { throwable ->
                    if (!isViewAttached) return@subscribe

                    mvpView.hideProgress()
                    mvpView.showMessage((throwable as? RetrofitException)?.errorMessage)
                }
        )
    }

    /**
     * Creates a payment order. buildOrderPayload gets false, a null orderId and null
     * installmentNumbers, so the body has no orderId, paymentType or installmentNumbers keys.
     */
    override fun fetchCartForPayment(
        courseId: Int,
        redemptionId: String?,
        currentAmount: Long?,
        couponCode: String?,
        isCouponApplied: Int,
        deliveryAddressId: Int?,
        activeInstallmentId: Int?
    ) {
        if (!isViewAttached) return

        mvpView.showLoading()
        compositeDisposable.add(
            dataManager.getCartForPayment(
                dataManager.accessToken, buildOrderPayload(
                    false, courseId, redemptionId, currentAmount, couponCode, isCouponApplied,
                    null, deliveryAddressId, activeInstallmentId, null
                )
            )
                .subscribeOn(schedulerProvider.io())
                .observeOn(schedulerProvider.ui())
                .subscribe(
                    { cartResponseModel ->
                        if (!isViewAttached) return@subscribe

                        mvpView.hideProgress()
                        // Only orderId, gatewayOrderId and gatewayTimeout from the response data
                        // reach the view.
                        mvpView.showCartPayment(
                            cartResponseModel.data.orderId,
                            cartResponseModel.data.gatewayOrderId,
                            cartResponseModel.data.gatewayTimeout
                        )
                    }
                ) { throwable ->
                    if (!isViewAttached) return@subscribe

                    mvpView.hideProgress()
                    mvpView.showMessage((throwable as? RetrofitException)?.errorMessage)
                })
    }

    /**
     * Shared by fetchSignedPayload and fetchCartForPayment. Example: true, courseId 5 and orderId
     * "A1" give courseList [5], the amount and coupon fields, any accepted address or installment
     * ids, orderId "A1" and paymentType "orderId". With false, those last two keys are left out
     * whatever orderId holds.
     */
    fun buildOrderPayload(
        isDefaultGateway: Boolean,
        courseId: Int,
        redemptionId: String?,
        currentAmount: Long?,
        couponCode: String?,
        isCouponApplied: Int,
        orderId: String?,
        deliveryAddressId: Int?,
        activeInstallmentId: Int?,
        installmentNumbers: ArrayList<Int>?
    ) = JsonObject().also { obj ->
        obj.add("courseList", buildCourseList(courseId))
        obj.addProperty("redemptionId", redemptionId)
        obj.addProperty("currentAmount", currentAmount)
        obj.addProperty("couponCode", couponCode)
        obj.addProperty("isCouponApplied", isCouponApplied)
        if (CommonUtils.isValidId(deliveryAddressId)) {
            obj.addProperty("deliveryAddressId", deliveryAddressId)
        }
        if (CommonUtils.isValidId(activeInstallmentId)) {
            obj.addProperty("installmentId", activeInstallmentId)
        }
        if (installmentNumbers != null) {
            val arr = JsonArray()
            installmentNumbers.forEach { arr.add(it) }
            obj.add("installmentNumbers", arr)
        }
        // orderId is added only on this path. It may be null, in which case it is stored as JSON
        // null.
        if (isDefaultGateway) {
            obj.addProperty("orderId", orderId)
            obj.addProperty("paymentType", "orderId")
        }
    }

    /**
     * Wraps the single course id in a one-element array, so 42 becomes [42]. Both cart bodies send
     * courseList as an array.
     */
    fun buildCourseList(courseId: Int) =
        JsonArray().also { arr ->
            arr.add(courseId)
        }

    /**
     * Loads batch tab data for a course id. A failure other than 406 is tagged API_GET_BATCH_TAB
     * with only PARAM_COURSE_ID, which is all retryRequest needs to call this method again.
     */
    override fun fetchBatchTab(id: Int) {
        if (!isViewAttached) {
            return
        }

        compositeDisposable.add(
            dataManager.getBatchTab(dataManager.accessToken, id)
                .subscribeOn(schedulerProvider.io())
                .observeOn(schedulerProvider.ui())
                .subscribe(
                    { response ->
                        if (!isViewAttached) {
                            return@subscribe
                        }
                        mvpView.hideLoading()
                        mvpView.showBatchTab(response)
                    }
                ) {
                    if (!isViewAttached) {
                        return@subscribe
                    }
                    mvpView.hideLoading()
                    val retrofitException = it as? RetrofitException
                    if (retrofitException?.statusCode == 406) {
                        return@subscribe
                    }

                    val bundle = Bundle()
                    bundle.putInt("PARAM_COURSE_ID", id)
                    handleError(retrofitException, bundle, "API_GET_BATCH_TAB")
                }
        )
    }

    /**
     * Deletes the course. On success the server message is shown before onCourseDeleted. Failures
     * are tagged API_DEL_COURSE with PARAM_COURSE_ID for retry.
     */
    override fun deleteCourse(id: Int) {
        if (!isViewAttached) {
            return
        }

        mvpView.showProgress()
        compositeDisposable.add(
            dataManager.deleteCourse(dataManager.accessToken, id)
                .subscribeOn(schedulerProvider.io())
                .observeOn(schedulerProvider.ui())
                .subscribe(
                    { model ->
                        if (!isViewAttached) {
                            return@subscribe
                        }
                        mvpView.hideLoading()
                        mvpView.showMessage(model.message)
                        mvpView.onCourseDeleted()
                    }
                ) {
                    if (!isViewAttached) {
                        return@subscribe
                    }
                    mvpView.hideLoading()
                    val retrofitException = it as? RetrofitException
                    if (retrofitException?.statusCode == 406) {
                        return@subscribe
                    }
                    val bundle = Bundle()
                    bundle.putInt("PARAM_COURSE_ID", id)
                    handleError(retrofitException, bundle, "API_DEL_COURSE")
                }
        )
    }

    /**
     * Starts the request at once, with no attachment check and no loader; only the callbacks check
     * attachment. Success uses showSuccessMessage, and failures carry PARAM_COURSE_ID and
     * PARAM_STATUS under API_MARK_FEATURED.
     */
    override fun markCourseFeatured(id: Int, status: Int) {
        compositeDisposable.add(
            dataManager.markFeatured(
                dataManager.accessToken,
                courseStatusBody(id, status)
            )
                .subscribeOn(schedulerProvider.io())
                .observeOn(schedulerProvider.ui())
                .subscribe(
                    { model ->
                        if (!isViewAttached) {
                            return@subscribe
                        }
                        mvpView.hideLoading()
                        mvpView.showSuccessMessage(model.message)
                    }
                ) {
                    if (!isViewAttached) {
                        return@subscribe
                    }
                    mvpView.hideLoading()
                    val retrofitException = it as? RetrofitException
                    if (retrofitException?.statusCode == 406) {
                        return@subscribe
                    }
                    val bundle = Bundle()
                    bundle.putInt("PARAM_COURSE_ID", id)
                    bundle.putInt("PARAM_STATUS", status)
                    handleError(retrofitException, bundle, "API_MARK_FEATURED")
                }
        )
    }

    /**
     * Replays a failed request from the tag and Bundle given to handleError. The keys read here
     * must match the ones written in each error handler. A null bundle, a null tag or an unknown
     * tag does nothing.
     */
    override fun retryRequest(bundle: Bundle?, tag: String?) {
        if (bundle == null || tag == null) {
            return
        }

        when (tag) {
            "API_GET_BATCH_TAB" -> {
                // Bundle.getInt returns 0 for a missing key, so a bundle without PARAM_COURSE_ID
                // retries with course id 0.
                val id = bundle.getInt("PARAM_COURSE_ID")
                fetchBatchTab(id)
            }
            "API_PUBLISH_COURSE" -> {
                // publishCourse's error handler always writes both ints. If the retried call fails
                // again, it builds a fresh bundle under the same tag, so retries can repeat.
                val courseId = bundle.getInt("PARAM_COURSE_ID")
                val activeInstallmentId = bundle.getInt("PARAM_ACTIVE_INSTALLMENT_ID")
                publishCourse(courseId, activeInstallmentId)
            }
            "API_GET_BATCH_TAB_ORDER" -> {
                // A missing or null batch code becomes the empty string before fetchBatchTabs
                // runs.
                val batchCode = bundle.getString("PARAM_BATCH_CODE", "")
                fetchBatchTabs(batchCode)
            }
            "API_UPDATE_COURSE_STATUS" -> {
                val id = bundle.getInt("PARAM_COURSE_ID")
                val status = bundle.getInt("PARAM_STATUS")
                updateCourseStatus(id, status)
            }
            "API_DEL_COURSE" -> {
                val id = bundle.getInt("PARAM_COURSE_ID")
                deleteCourse(id)
            }
            "API_MARK_FEATURED" -> {
                val id = bundle.getInt("PARAM_COURSE_ID")
                val status = bundle.getInt("PARAM_STATUS")
                markCourseFeatured(id, status)
            }
            "API_PURCHASE_COURSE" -> {
                // Reads back the bundle from onPurchaseCourseError. Strings read with a default
                // fall back to "" when missing. selectedStateKey, redemptionId and couponCode stay
                // nullable to match purchaseCourse's parameters.
                val orderId = bundle.getString("PARAM_ORDER_ID", "")
                val transactionId = bundle.getString("PARAM_TRANSACTION_ID", "")
                val amount = bundle.getLong("PARAM_AMOUNT")
                val setDef = bundle.getBoolean("PARAM_SET_DEF")
                val selectedState = bundle.getString("PARAM_SELECTED_STATE_NAME", "")
                val selectedStateKey = bundle.getString("PARAM_SELECTED_STATE_KEY")
                val isCouponApplied = bundle.getInt("PARAM_IS_COUPON_APPLIED")
                val redemptionId = bundle.getString("PARAM_REDEMPTION_ID")
                val couponCode = bundle.getString("PARAM_COUPON_CODE")
                // onPurchaseCourseError writes this key only for a non-null id, so containsKey
                // restores null here. A plain getInt would turn a missing id into 0.
                val activeInstallmentId =
                    if (bundle.containsKey("PARAM_ACTIVE_INSTALLMENT_ID")) bundle.getInt("PARAM_ACTIVE_INSTALLMENT_ID") else null
                // Returns null when the list was stored as null or is missing.
                // buildPurchasePayload treats that as no installments.
                val installmentNumbers = bundle.getIntegerArrayList("PARAM_INSTALLMENT_NUMBERS")
                purchaseCourse(
                    orderId, transactionId, amount, setDef, selectedState, selectedStateKey,
                    isCouponApplied, redemptionId, couponCode, activeInstallmentId, installmentNumbers
                )
            }
            "API_UPDATE_SHARED_PERM" -> {
                val id = bundle.getInt("PARAM_COURSE_ID")
                // The cast to a non-null ArrayList depends on updateSharedPermissions' error
                // handler having stored the list under PARAM_SHARED_PERM.
                val sharedPermissions =
                    bundle.getParcelableArrayList<ResellPermissionModel>(
                        "PARAM_SHARED_PERM"
                    ) as ArrayList<ResellPermissionModel>
                updateSharedPermissions(id, sharedPermissions)
            }
        }
    }

    /**
     * Confirms a paid cart through subscribeCart. setDef and selectedStateKey are not sent to the
     * server. They are used only on success to save the selected state, and they are kept for a
     * retry.
     */
    override fun purchaseCourse(
        orderId: String,
        transactionId: String,
        amount: Long,
        setDef: Boolean,
        selectedState: String,
        selectedStateKey: String?,
        isCouponApplied: Int,
        redemptionId: String?,
        couponCode: String?,
        activeInstallmentId: Int?,
        installmentNumbers: ArrayList<Int>?
    ) {
        mvpView.showProgress()
        compositeDisposable.add(
            dataManager.subscribeCart(
                dataManager.accessToken,
                buildPurchasePayload(
                    orderId,
                    transactionId,
                    amount,
                    selectedState,
                    isCouponApplied,
                    redemptionId,
                    couponCode,
                    activeInstallmentId,
                    installmentNumbers
                )
            )
                .subscribeOn(schedulerProvider.io())
                .observeOn(schedulerProvider.ui())
                .subscribe(
                    { model ->
                        if (!isViewAttached) {
                            return@subscribe
                        }
                        mvpView.hideLoading()
                        // The selected state is saved through dataManager only after the server
                        // accepts the purchase. It is keyed by selectedStateKey, with
                        // selectedState as the value.
                        if (setDef) {
                            dataManager.updateSelectedState(selectedStateKey, selectedState)
                        }
                        val subscribeCartDataModel = model.subscribeCartDataModel
                        // When CommonUtils.isTrue accepts the response's showMessage flag, the
                        // server text is shown and onCartSubscribed is not called. Otherwise the
                        // view continues through onCartSubscribed.
                        if (CommonUtils.isTrue(subscribeCartDataModel?.showMessage)) {
                            mvpView.showMessage(subscribeCartDataModel?.messageText)
                        } else {
                            mvpView.onCartSubscribed()
                        }
                    }, {
                        // Every argument is forwarded so that the error path can store it for a
                        // replay of this exact purchase.
                        onPurchaseCourseError(
                            it, orderId, transactionId, amount, setDef, selectedState,
                            selectedStateKey, isCouponApplied, redemptionId, couponCode,
                            activeInstallmentId, installmentNumbers
                        )
                    }
                )
        )
    }

    /**
     * Builds the subscribeCart body. Example: installment id 3 with numbers [2] adds installmentId
     * 3 and installmentNumbers [2]. If either value is null, neither key is sent, so an id without
     * a list, or a list without an id, is dropped.
     */
    fun buildPurchasePayload(
        orderId: String,
        transactionId: String,
        amount: Long,
        selectedState: String,
        isCouponApplied: Int,
        redemptionId: String?,
        couponCode: String?,
        activeInstallmentId: Int?,
        installmentNumbers: ArrayList<Int>?
    ) =
        JsonObject().also { obj ->
            obj.addProperty("orderId", orderId)
            obj.addProperty("paymentTransactionId", transactionId)
            obj.addProperty("totalAmount", amount)
            obj.addProperty("state", selectedState)
            obj.addProperty("isCouponApplied", isCouponApplied)
            obj.addProperty("redemptionId", redemptionId)
            obj.addProperty("couponCode", couponCode)
            if (activeInstallmentId != null && installmentNumbers != null) {
                obj.addProperty("installmentId", activeInstallmentId)
                val arr = JsonArray()
                installmentNumbers.forEach { arr.add(it) }
                obj.add("installmentNumbers", arr)
            }
        }

    /**
     * Packs every purchaseCourse argument into the bundle, so that retryRequest's
     * API_PURCHASE_COURSE branch can call purchaseCourse again with the same values.
     */
    private fun onPurchaseCourseError(
        throwable: Throwable,
        orderId: String,
        razorpayTransactionId: String,
        amount: Long,
        setDef: Boolean,
        selectedState: String,
        selectedStateKey: String?,
        isCouponApplied: Int,
        redemptionId: String?,
        couponCode: String?,
        activeInstallmentId: Int?,
        installmentNumbers: ArrayList<Int>?
    ) {
        if (!isViewAttached) {
            return
        }

        mvpView.hideLoading()
        val retrofitException = throwable as? RetrofitException
        // Unlike the other handlers, there is no 406 early return, so every failure reaches
        // handleError.
        val bundle = Bundle()
        bundle.putString("PARAM_ORDER_ID", orderId)
        bundle.putString("PARAM_TRANSACTION_ID", razorpayTransactionId)
        bundle.putLong("PARAM_AMOUNT", amount)
        bundle.putBoolean("PARAM_SET_DEF", setDef)
        bundle.putString("PARAM_SELECTED_STATE_NAME", selectedState)
        bundle.putString("PARAM_SELECTED_STATE_KEY", selectedStateKey)
        bundle.putInt("PARAM_IS_COUPON_APPLIED", isCouponApplied)
        bundle.putString("PARAM_REDEMPTION_ID", redemptionId)
        bundle.putString("PARAM_COUPON_CODE", couponCode)
        // Written only when the id is non-null, because Bundle has no nullable int. retryRequest
        // uses containsKey to tell the two cases apart.
        activeInstallmentId?.let { bundle.putInt("PARAM_ACTIVE_INSTALLMENT_ID", it) }
        // A null list is stored as null, and getIntegerArrayList returns it as null on retry.
        bundle.putIntegerArrayList("PARAM_INSTALLMENT_NUMBERS", installmentNumbers)
        handleError(retrofitException, bundle, "API_PURCHASE_COURSE")
    }

    /**
     * Sends the permissions as one flat JSON object. On success the message is shown and the
     * course view is refreshed.
     */
    override fun updateSharedPermissions(
        id: Int,
        sharedPermissions: ArrayList<ResellPermissionModel>
    ) {
        if (!isViewAttached) {
            return
        }
        mvpView.showProgress()
        compositeDisposable.add(
            dataManager.updateSharedPermissions(
                dataManager.accessToken,
                id,
                buildSharedPermissionsPayload(sharedPermissions)
            )
                .subscribeOn(schedulerProvider.io())
                .observeOn(schedulerProvider.ui())
                .subscribe(
                    { model ->
                        if (!isViewAttached) {
                            return@subscribe
                        }
                        mvpView.hideLoading()
                        mvpView.showMessage(model.message)
                        mvpView.refreshCourseView()
                    }, {
                        if (!isViewAttached) return@subscribe

                        mvpView.hideLoading()
                        val retrofitException = it as? RetrofitException
                        if (retrofitException?.statusCode == 406) {
                            return@subscribe
                        }
                        val bundle = Bundle()
                        bundle.putInt("PARAM_COURSE_ID", id)
                        // The same list is kept in the bundle so the retry sends identical
                        // permissions. putParcelableArrayList requires the element type to be
                        // Parcelable.
                        bundle.putParcelableArrayList(
                            "PARAM_SHARED_PERM",
                            sharedPermissions
                        )
                        handleError(retrofitException, bundle, "API_UPDATE_SHARED_PERM")
                    }
                )
        )
    }

    /**
     * Publishes with an active installment id through activeInstallmentBody. Success always
     * reports showPublishStatus(true) and does not read the response.
     */
    override fun publishCourse(courseId: Int, activeInstallmentId: Int) {
        if (!isViewAttached) {
            return
        }

        mvpView.showProgress()
        compositeDisposable.add(
            dataManager.publishCourse(
                dataManager.accessToken,
                activeInstallmentBody(courseId, activeInstallmentId)
            )
                .subscribeOn(schedulerProvider.io())
                .observeOn(schedulerProvider.ui())
                .subscribe(
                    {
                        if (!isViewAttached) {
                            return@subscribe
                        }
                        mvpView.hideLoading()
                         mvpView.showPublishStatus(true)
                    },
                    {
                        if (!isViewAttached) {
                            return@subscribe
                        }
                        mvpView.hideLoading()
                        val retrofitException = it as? RetrofitException
                        if (retrofitException?.statusCode == 406) {
                            return@subscribe
                        }
                        val bundle = Bundle()
                        bundle.putInt("PARAM_COURSE_ID", courseId)
                        bundle.putInt("PARAM_ACTIVE_INSTALLMENT_ID", activeInstallmentId)
                        handleError(retrofitException, bundle, "API_PUBLISH_COURSE")
                    })
        )
    }

    /**
     * Flattens the list into one property per model: models keyed a and b give an object with
     * properties a and b holding their statuses. A repeated key keeps the later status, and an
     * empty list gives an empty object.
     */
    fun buildSharedPermissionsPayload(
        sharedPermissions: ArrayList<ResellPermissionModel>
    ) = JsonObject().also { obj ->
        sharedPermissions.forEach {
            obj.addProperty(it.key, it.status)
        }
    }

    /**
     * Body builders that need no presenter state. Both send the course id under courseId.
     */
    companion object {

        fun activeInstallmentBody(
            courseId: Int,
            activeInstallmentId: Int
        ) = JsonObject().apply {
            addProperty("courseId", courseId)
            // The key here is activeInstallmentId, whereas the cart payloads send an installment
            // id under installmentId.
            addProperty("activeInstallmentId", activeInstallmentId)
        }

        fun courseStatusBody(
            id: Int, status: Int
        ) = JsonObject().apply {
            addProperty("courseId", id)
            // Shared by updateCourseStatus and markCourseFeatured, so changing this shape affects
            // both endpoints.
            addProperty("status", status)
        }
    }

    /**
     * Loads the batch tab order for a batch code. It shows progress without first checking
     * attachment. Failures other than 406 store PARAM_BATCH_CODE under API_GET_BATCH_TAB_ORDER for
     * retry.
     */
    override fun fetchBatchTabs(batchCode: String) {
        mvpView.showProgress()
        compositeDisposable.add(
            dataManager.getBatchTabsOrder(dataManager.accessToken, batchCode)
                .subscribeOn(schedulerProvider.io())
                .observeOn(schedulerProvider.ui())
                .subscribe(
                    { response ->
                        if (!isViewAttached) {
                            return@subscribe
                        }
                        mvpView.hideLoading()
                        mvpView.showBatchTabsOrder(response)
                    }
                ) {
                    if (!isViewAttached) {
                        return@subscribe
                    }
                    mvpView.hideLoading()
                    val retrofitException = it as? RetrofitException
                    if (retrofitException?.statusCode == 406) {
                        return@subscribe
                    }

                    val bundle = Bundle().also {
                        it.putString("PARAM_BATCH_CODE", batchCode)
                    }
                    handleError(retrofitException, bundle, "API_GET_BATCH_TAB_ORDER")
                }
        )
    }

}
