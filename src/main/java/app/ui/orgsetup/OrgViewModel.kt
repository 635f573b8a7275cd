/*
 * Loads organisation details, user details and organisation settings and publishes each result as
 * a Resource in its own LiveData for the screen to observe. Every request runs on the io
 * scheduler, is observed on the ui scheduler and joins the shared CompositeDisposable, so the
 * success and error handlers set values on the ui scheduler. API errors and retries are handed to
 * the injected BaseErrorHandler, which also holds the screen that errors are shown on. Settings
 * requests carry the device's country code and default time zone.
 */
package app.ui.orgsetup

import android.app.Application
import android.content.Context
import android.os.Bundle
import android.telephony.TelephonyManager
import android.text.TextUtils

import androidx.lifecycle.LiveData

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import co.classplus.app.data.model.login_signup_otp.OrgDetailsResponse
import co.classplus.app.data.model.login_signup_otp.UserLoginDetails
import co.classplus.app.data.model.splash.OrgSettingsResponse
import co.classplus.app.data.network.retrofit.RetrofitException

import app.base.MvpView2
import app.data.DataManager
import app.client.core.ui.base.ApiErrorHelper
import app.client.core.ui.base.BaseErrorHandler
import app.client.core.ui.base.ErrorHandlerHelper
import app.client.core.ui.base.Resource
import app.utils.CardTypes
import app.utils.rx.SchedulerProvider

import com.google.gson.JsonObject

import io.reactivex.disposables.CompositeDisposable

import java.util.TimeZone

import javax.inject.Inject

class OrgViewModel @Inject constructor(
    private val dataManager: DataManager,
    private val compositeDisposable: CompositeDisposable,
    private val schedulerProvider: SchedulerProvider,
    private val errorHandler: BaseErrorHandler,
    private val application: Application
) : ViewModel(), ErrorHandlerHelper {

    //Live Data
    private val orgDetailsLiveData = MutableLiveData<Resource<OrgDetailsResponse>>()
    private val userDetailsLiveData = MutableLiveData<Resource<String>>()
    private val orgSettingsLiveData = MutableLiveData<Resource<OrgSettingsResponse.OrgSettings>>()

    fun isLoggedIn() = dataManager.getLoginMode() == CardTypes.LoginMode.MODE_LOGGED_IN.type

    /**
     * Prefers the network's country, then the SIM's, and falls back to "IN" when both are empty.
     */
    fun getCountryCode(context: Context): String {
        val tm = context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
        var countryCode = tm.networkCountryIso
        if (TextUtils.isEmpty(countryCode)) {
            countryCode = tm.simCountryIso
            if (TextUtils.isEmpty(countryCode))
                countryCode = "IN"
        }
        return countryCode
    }

    fun fetchOrgDetails() {
        // Only this request posts a loading state before it starts; the user and settings requests
        // post a result only.
        orgDetailsLiveData.setValue(Resource.loading())
        compositeDisposable.add(
            dataManager.getOrgDetails(dataManager.getAccessToken())
                .subscribeOn(schedulerProvider.io())
                .observeOn(schedulerProvider.ui())
                .subscribe(
                    {
                        onOrgDetailsSuccess(it)
                    },
                    {
                        onOrgDetailsError(it)
                    }
                )
        )
    }

    fun getOrgDetailsLiveData(): LiveData<Resource<OrgDetailsResponse>> = orgDetailsLiveData

    private fun onOrgDetailsSuccess(response: OrgDetailsResponse) {
        orgDetailsLiveData.setValue(Resource.success(response))
    }

    private fun onOrgDetailsError(e: Throwable) {
        // Org detail errors keep the Retrofit exception, or null for other throwables, inside an
        // ApiErrorHelper, whereas the other two requests publish a generic failure.
        orgDetailsLiveData.setValue(Resource.error(ApiErrorHelper(e as? RetrofitException)))
    }

    fun fetchUserDetails() {
        compositeDisposable.add(
            dataManager.getUserDetails(dataManager.getAccessToken())
                .subscribeOn(schedulerProvider.io())
                .observeOn(schedulerProvider.ui())
                .subscribe(
                    {
                        onUserDetailsSuccess(it)
                    },
                    {
                        onUserDetailsError(it)
                    }
                )
        )
    }

    private fun onUserDetailsSuccess(userDetails: JsonObject) {
        // The parsed user only decides success: observers receive the raw JSON as a string, and a
        // response that fails to parse becomes a generic failure.
        val user = UserLoginDetails.parseUserDetails(userDetails)
        if (user != null)
            userDetailsLiveData.setValue(Resource.success(userDetails.toString()))
        else
            userDetailsLiveData.setValue(Resource.failure(Exception("Error Occurred")))
    }

    private fun onUserDetailsError(e: Throwable) {
        userDetailsLiveData.setValue(Resource.failure(Exception("Error Occurred")))
    }

    override fun onRetry(bundle: Bundle?, tag: String?) {
        when (tag) {
            // An org details retry goes through the error handler rather than fetchOrgDetails; the
            // bundle and any other tag are ignored.
            API_USER_DETAILS -> fetchUserDetails()
            API_ORG_DETAILS -> refreshOrgDetails()
        }
    }

    fun getUserDetailsLiveData(): LiveData<Resource<String>> = userDetailsLiveData

    override fun refreshOrgDetails() {
        errorHandler.retryOrgDetails()
    }

    fun fetchOrgSettings(context: Context, deviceType: Int, orgCode: String) {
        // The country code and time zone are read when the call is built, on the caller's thread.
        compositeDisposable.add(dataManager.getOrgSettings(getCountryCode(context), getTimeZoneId(), deviceType, orgCode)
            .subscribeOn(schedulerProvider.io())
            .observeOn(schedulerProvider.ui())
            .subscribe({
                onOrgSettingsSuccess(it)
            }, { onOrgSettingsError(it) })
        )
    }

    fun getTimeZoneId(): String = TimeZone.getDefault().id

    fun getOrgSettingsLiveData(): LiveData<Resource<OrgSettingsResponse.OrgSettings>> = orgSettingsLiveData

    private fun onOrgSettingsSuccess(response: OrgSettingsResponse) {
        // Timestamp and time format are saved only when present, before observers hear of success;
        // setValue notifies active observers at once, so they run before saveOrgSettings stores
        // the whole response.
        response.getData()?.dateTimeStamp?.let { timeStamp -> dataManager.saveDateTimeStamp(timeStamp) }
        response.getData()?.timeFormat?.let { timeFormat -> dataManager.saveTimeFormat(timeFormat) }
        orgSettingsLiveData.setValue(Resource.success(response.getData()))
        dataManager.saveOrgSettings(response)
    }

    private fun onOrgSettingsError(throwable: Throwable) {
        orgSettingsLiveData.setValue(Resource.failure(java.lang.Exception("Error Occurred")))
    }

    /** The screen the handler shows API errors on: the Activity showing now, or null. */
    var screen: MvpView2? by errorHandler::screen

    /**
     * Every API error, with its bundle and tag, is passed through unchanged.
     */
    override fun onApiError(e: RetrofitException?, bundle: Bundle?, tag: String?) {
        errorHandler.handleApiError(e, bundle, tag)
    }

    companion object {
        /**
         * Tags recognised by onRetry.
         */
        const val API_USER_DETAILS = "API_USER_DETAILS"
        const val API_ORG_DETAILS = "API_ORG_DETAILS"
    }
}
