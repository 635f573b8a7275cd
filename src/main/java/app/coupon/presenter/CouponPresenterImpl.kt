/*
 * Looks up a coupon by code. loadCoupon builds a JSON body from the query text plus variables
 * holding the stored access token and the code, runs the data manager request on the io scheduler
 * and handles the result on the ui scheduler. The subscription is added to the shared
 * CompositeDisposable. A thrown error always ends in showError with the same code.
 */
package app.coupon.presenter

import app.data.DataManager
import app.utils.rx.SchedulerProvider
import co.classplus.app.ui.base.BasePresenter
import co.classplus.app.ui.tutor.couponManagement.couponModels.CouponBaseModel
import com.google.gson.JsonObject
import io.reactivex.disposables.CompositeDisposable
import javax.inject.Inject

class CouponPresenterImpl<V : CouponView> @Inject constructor(
    dataManager: DataManager,
    schedulerProvider: SchedulerProvider,
    compositeDisposable: CompositeDisposable
) : BasePresenter<V>(dataManager, schedulerProvider, compositeDisposable), CouponPresenter<V> {

    /**
     * The query asks for the coupon id under the authenticated user, and the trailing mapper block
     * returns an empty coupon list when no coupon comes back.
     */
    private val couponQuery = "query(\$token : String! ,\$code : String!){\n" +
            "  withAuth(token:\$token){\n" +
            "    user{\n" +
            "      coupon(code:\$code)\n" +
            "      {\n" +
            "        id\n" +
            "      }\n" +
            "    }\n" +
            "  }\n" +
            "}\n" +
            "mapper<safejs-\n" +
            "       if(!data.withAuth.user.coupon){\n" +
            "       return {data:{coupon:[]}} }\n" +
            "      return {data: {coupon: data.withAuth.user.coupon}} -js>"

    override fun loadCoupon(couponCode: String) {
        compositeDisposable.add(dataManager.getCouponDetails(buildCouponRequest(couponCode))
                .subscribeOn(schedulerProvider.io())
                .observeOn(schedulerProvider.ui())
                .subscribe({ onCouponSuccess(couponCode, it) }, { onCouponError(couponCode, it) }))
    }

    /**
     * Server errors take priority. If the model carries errors and a view is attached, the first
     * error message is shown as a toast and nothing else is shown. Otherwise a non-null model is
     * shown, and a null one calls showError with the code.
     */
    private fun onCouponSuccess(couponCode: String, couponResponseModel: CouponBaseModel?) {
        var couponHandled = false

        couponResponseModel?.errors?.let {
            mvpView?.let { view ->
                view.showToast(it[0].message)
                couponHandled = true
            }
        }

        if (!couponHandled) {
            couponResponseModel?.let {
                mvpView.showCoupon(couponResponseModel)
            } ?: mvpView.showError(couponCode)
        }
    }

    private fun onCouponError(couponCode: String, throwable: Throwable) {
        mvpView.showError(couponCode)
    }

    fun buildCouponRequest(couponCode: String): JsonObject {

        val variables = JsonObject()
        variables.addProperty("token", dataManager.getAccessToken())
        variables.addProperty("code", couponCode)

        val requestBody = JsonObject()
        requestBody.add("variables", variables)
        requestBody.addProperty("query", couponQuery)

        return requestBody
    }

}
