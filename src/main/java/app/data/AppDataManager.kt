/*
 * Nearly every override hands its arguments to the ApiService method of the same name and returns
 * that Observable unchanged. The rest read or write the preferences file, the string resources or
 * the offline content helper, and all of these return synchronously. The ApiService and the
 * database helper are both created lazily, so constructing this class touches neither the network
 * nor the database. Object-valued settings, the default state and the org settings, are stored as
 * Gson JSON strings, and tracked coupon ids are stored as one comma-joined string.
 */
package app.data

import android.content.Context
import android.content.SharedPreferences
import app.data.database.OfflineContentDbHelper
import app.data.database.model.OfflineContentItem
import app.data.network.ApiService
import co.classplus.app.R
import co.classplus.app.data.model.splash.OrgSettingsResponse
import co.classplus.app.data.model.videostore.overview.GetOverviewModel
import co.classplus.app.data.network.retrofit.RxErrorHandlingCallAdapterFactory
import com.google.gson.Gson
import com.google.gson.JsonObject
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * The one DataManager: HTTP through [ApiService] at the base URL setting, settings in
 * SharedPreferences, offline content rows in SQLite.
 */
class AppDataManager(private val context: Context) : DataManager {
    /**
     * One private preferences file, PREFS, holds the token, user settings, default state, tracked
     * coupons and org settings, each under a companion key constant.
     */
    private val prefs: SharedPreferences = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)

    /** Built at the first call, so that the base URL setting in force then is used. */
    private val api: ApiService by lazy {
        // The base URL comes from the KEY_BASE_URL preference and falls back to the base_url
        // string resource. Retrofit throws IllegalArgumentException for a base URL that does not
        // end in a slash, and this would surface at the first network call. Because the instance
        // is cached, a base URL saved later is ignored for the life of this object.
        Retrofit.Builder()
            .baseUrl(prefs.getString(KEY_BASE_URL, null) ?: context.getString(R.string.base_url))
            .addConverterFactory(GsonConverterFactory.create())
            .addCallAdapterFactory(RxErrorHandlingCallAdapterFactory())
            .build()
            .create(ApiService::class.java)
    }

    /**
     * Null until a token has been stored; the network methods take their token as an argument
     * rather than reading it here.
     */
    override fun getAccessToken(): String? = prefs.getString(KEY_ACCESS_TOKEN, null)

    /**
     * An unset value reads as USER_TYPE_STUDENT, which is 1. Any stored int is returned as it is,
     * including values other than the two DataManager user types.
     */
    override fun getUserType() = prefs.getInt(KEY_USER_TYPE, DataManager.USER_TYPE_STUDENT)

    /**
     * An unset value reads as NO_STUDENT, which is -1.
     */
    override fun getStudentId() = prefs.getInt(KEY_STUDENT_ID, DataManager.NO_STUDENT)

    /**
     * An unset value reads as 0.
     */
    override fun getLoginMode() = prefs.getInt(KEY_LOGIN_MODE, 0)

    /**
     * Like the other network methods, this returns the ApiService Observable unchanged. Nothing
     * here picks a scheduler, so the caller does.
     */
    override fun postSubCategories(token: String?, categoryId: String?, body: JsonObject) = api.postSubCategories(token, categoryId, body)

    override fun getHomeCards(params: JsonObject) = api.getHomeCards(params)

    override fun getScheduleItems(params: JsonObject) = api.getScheduleItems(params)

    override fun getSafetyNetConfig(params: JsonObject, cacheKey: String) = api.getSafetyNetConfig(params, cacheKey)

    override fun verifyIntegrity(token: String?, verdict: JsonObject) = api.verifyIntegrity(token, verdict)

    /**
     * Every card fetcher from here on hands its params and cacheKey to the ApiService method of
     * the same name; only the response type differs.
     */
    override fun getTextListCard(params: JsonObject, cacheKey: String) = api.getTextListCard(params, cacheKey)
    override fun getCarouselFeaturedCard(params: JsonObject, cacheKey: String) = api.getCarouselFeaturedCard(params, cacheKey)
    override fun getShareAppCard(params: JsonObject, cacheKey: String) = api.getShareAppCard(params, cacheKey)
    override fun getEzCreditCard(params: JsonObject, cacheKey: String) = api.getEzCreditCard(params, cacheKey)
    override fun getWebViewCard(params: JsonObject, cacheKey: String) = api.getWebViewCard(params, cacheKey)
    override fun getGamesCard(params: JsonObject, cacheKey: String) = api.getGamesCard(params, cacheKey)
    override fun getSimpleCtaCard(params: JsonObject, cacheKey: String) = api.getSimpleCtaCard(params, cacheKey)
    override fun getListingVideosCard(params: JsonObject, cacheKey: String) = api.getListingVideosCard(params, cacheKey)
    override fun getShareCard(params: JsonObject, cacheKey: String) = api.getShareCard(params, cacheKey)
    override fun getEmptyResourceCard(params: JsonObject, cacheKey: String) = api.getEmptyResourceCard(params, cacheKey)
    override fun getStatsTilesCard(params: JsonObject, cacheKey: String) = api.getStatsTilesCard(params, cacheKey)
    override fun getOnboardingCard(params: JsonObject, cacheKey: String) = api.getOnboardingCard(params, cacheKey)
    override fun getCarouselEventsCard(params: JsonObject, cacheKey: String) = api.getCarouselEventsCard(params, cacheKey)
    override fun getInfoCard(params: JsonObject, cacheKey: String) = api.getInfoCard(params, cacheKey)
    override fun getStaggeredTextCard(params: JsonObject, cacheKey: String) = api.getStaggeredTextCard(params, cacheKey)
    override fun getLiveClassesNewCard(params: JsonObject, cacheKey: String) = api.getLiveClassesNewCard(params, cacheKey)
    override fun getMyScheduleCard(params: JsonObject, cacheKey: String) = api.getMyScheduleCard(params, cacheKey)
    override fun getPaymentCarouselCard(params: JsonObject, cacheKey: String) = api.getPaymentCarouselCard(params, cacheKey)
    override fun getStatsCard(params: JsonObject, cacheKey: String) = api.getStatsCard(params, cacheKey)
    override fun getActionCarouselCard(params: JsonObject, cacheKey: String) = api.getActionCarouselCard(params, cacheKey)
    override fun getContentCarouselCard(params: JsonObject, cacheKey: String) = api.getContentCarouselCard(params, cacheKey)
    override fun getInlineVideoCard(params: JsonObject, cacheKey: String) = api.getInlineVideoCard(params, cacheKey)
    override fun getCarouselCardNew(params: JsonObject, cacheKey: String) = api.getCarouselCardNew(params, cacheKey)
    override fun getCourseListingCard(params: JsonObject, cacheKey: String) = api.getCourseListingCard(params, cacheKey)
    override fun getLiveClassesCard(params: JsonObject, cacheKey: String) = api.getLiveClassesCard(params, cacheKey)
    override fun getCourseFeedbackCard(params: JsonObject, cacheKey: String) = api.getCourseFeedbackCard(params, cacheKey)
    override fun getFeedbackCard(params: JsonObject, cacheKey: String) = api.getFeedbackCard(params, cacheKey)
    override fun getPurchaseCourseCard(params: JsonObject, cacheKey: String) = api.getPurchaseCourseCard(params, cacheKey)
    override fun getListingWithoutFilterCard(params: JsonObject, cacheKey: String) = api.getListingWithoutFilterCard(params, cacheKey)
    override fun getFixedCard(params: JsonObject, cacheKey: String) = api.getFixedCard(params, cacheKey)
    override fun getContinueCard(params: JsonObject, cacheKey: String) = api.getContinueCard(params, cacheKey)
    override fun getFocusContentCard(params: JsonObject, cacheKey: String) = api.getFocusContentCard(params, cacheKey)
    override fun getCarouselCardsWithText(params: JsonObject, cacheKey: String) = api.getCarouselCardsWithText(params, cacheKey)
    override fun getCommonCard(params: JsonObject, cacheKey: String) = api.getCommonCard(params, cacheKey)

    /** The states of the app's settings (resources), with the default one the user chose. */
    override fun getStates() = GetOverviewModel.States().apply {
        // Names and keys come from two string array resources paired by position. Keys [k1, k2]
        // with names [N1, N2] give the states (k1, N1) and (k2, N2). The key array sets the count,
        // so a name array shorter than it makes names[i] throw ArrayIndexOutOfBoundsException.
        val names = context.resources.getStringArray(R.array.state_names)
        states = context.resources.getStringArray(R.array.state_keys).mapIndexed { i, stateKey ->
            GetOverviewModel.State().apply {
                key = stateKey
                name = names[i]
            }
        }
        // Gson's fromJson returns null for a null string, so defaultState stays null until
        // updateSelectedState has stored one.
        defaultState = Gson().fromJson(prefs.getString(KEY_DEFAULT_STATE, null), GetOverviewModel.State::class.java)
    }

    /**
     * toStoreEvent, courseBundleId and isBundlingCourse are passed through unchanged, and the last
     * two may be null.
     */
    override fun getCourseOverview(token: String?, courseId: Int, toStoreEvent: Boolean, courseBundleId: Int?, isBundlingCourse: Boolean?) =
        api.getCourseOverview(token, courseId, toStoreEvent, courseBundleId, isBundlingCourse)

    override fun postAddToLibrary(token: String?, body: JsonObject) = api.postAddToLibrary(token, body)

    override fun graphQl(body: JsonObject) = api.graphQl(body)

    override fun runMutation(body: JsonObject) = api.runMutation(body)

    override fun getMaxDiscountCoupon(body: JsonObject) = api.getMaxDiscountCoupon(body)

    override fun postLike(token: String?, body: JsonObject) = api.postLike(token, body)

    override fun getUpcomingLive(token: String?, courseId: Int, isExpired: Int?, limit: Int, offset: Int) =
        api.getUpcomingLive(token, courseId, isExpired, limit, offset)

    override fun postContentAccessLog(token: String?, body: JsonObject) = api.postContentAccessLog(token, body)

    override fun getAgoraSession(token: String?, body: JsonObject) = api.getAgoraSession(token, body)

    override fun getLiveSession(token: String?, body: JsonObject) = api.getLiveSession(token, body)

    override fun getCourseListByUrl(token: String?, url: String) = api.getCourseListByUrl(token, url)

    /** The coupon ids kept so far, in the order they were kept. */
    private fun trackedCoupons() = prefs.getString(KEY_TRACKED_COUPONS, "")!!.split(',').filter { it.isNotEmpty() }

    /**
     * Returns the position in the tracked list, or -1 when the id was never tracked. With "c1,c2"
     * stored, c2 is at 1 and c3 is at -1. With nothing stored, the split yields one blank piece,
     * which the filter drops, so the list is empty.
     */
    override fun getCouponPosition(id: String) = trackedCoupons().indexOf(id)

    override fun trackCoupon(id: String) {
        // Skips ids already tracked, so the list holds no duplicates. New ids are appended at the
        // end, so earlier positions never shift. Ids are joined with commas, so an id must not
        // contain a comma if it is to be found again. apply updates the in-memory preferences at
        // once and writes to disk in the background.
        if (id !in trackedCoupons()) prefs.edit().putString(KEY_TRACKED_COUPONS, (trackedCoupons() + id).joinToString(",")).apply()
    }

    /**
     * getCart and getCartForPayment take the same token and body and both return
     * CartResponseModel; they call different ApiService methods.
     */
    override fun getCart(token: String?, body: JsonObject) = api.getCart(token, body)

    override fun getCartForPayment(token: String?, body: JsonObject) = api.getCartForPayment(token, body)

    override fun getSignedPayload(token: String?, body: JsonObject) = api.getSignedPayload(token, body)

    override fun getGateways(token: String?, courseId: Int?, state: String?) = api.getGateways(token, courseId, state)

    override fun publishUnpublishCourse(token: String?, body: JsonObject) = api.publishUnpublishCourse(token, body)

    override fun publishCourse(token: String?, body: JsonObject) = api.publishCourse(token, body)

    override fun markFeatured(token: String?, body: JsonObject) = api.markFeatured(token, body)

    override fun deleteCourse(token: String?, courseId: Int) = api.deleteCourse(token, courseId)

    override fun updateSharedPermissions(token: String?, courseId: Int, body: JsonObject) =
        api.updateSharedPermissions(token, courseId, body)

    override fun getBatchTab(token: String?, courseId: Int) = api.getBatchTab(token, courseId)

    override fun getBatchTabsOrder(token: String?, batchCode: String) = api.getBatchTabsOrder(token, batchCode)

    /** Keeps the state as the default one. */
    override fun updateSelectedState(selectedStateKey: String?, selectedStateName: String) {
        // Stored as Gson JSON of a State holding only a key and a name, which is the form
        // getStates reads back as defaultState. Gson leaves out null fields by default, so a null
        // key is absent from the JSON and reads back as null.
        val state = GetOverviewModel.State().apply {
            key = selectedStateKey
            name = selectedStateName
        }
        prefs.edit().putString(KEY_DEFAULT_STATE, Gson().toJson(state)).apply()
    }

    override fun createGroup(token: String?, body: JsonObject) = api.createGroup(token, body)

    override fun getParticipantsList(token: String?, conversationId: String, query: String, limit: Int, offset: Int) =
        api.getParticipantsList(token, conversationId, query, limit, offset)

    override fun updateConversation(token: String?, body: JsonObject) = api.updateConversation(token, body)

    override fun removeParticipants(token: String?, body: JsonObject) = api.removeParticipants(token, body)

    override fun updateParticipant(token: String?, body: JsonObject) = api.updateParticipant(token, body)

    override fun getCouponDetails(body: JsonObject) = api.getCouponDetails(body)

    override fun getBundleRecommendation(token: String?, bundleId: String?) = api.getBundleRecommendation(token, bundleId)

    override fun subscribeCart(token: String?, body: JsonObject?) = api.subscribeCart(token, body)

    /**
     * DataManager's order is token, offset, batchId, while ApiService takes batchId before offset.
     * The swap here has to follow any change to either signature.
     */
    override fun getBatchSubjects(token: String?, offset: Int, batchId: Int) = api.getBatchSubjects(token, batchId, offset)

    override fun getBatchFaculties(token: String?, batchId: String?, offset: Int) = api.getBatchFaculties(token, batchId, offset)

    override fun addClass(token: String?, body: JsonObject) = api.addClass(token, body)

    override fun updateClass(token: String?, body: JsonObject) = api.updateClass(token, body)

    override fun getGrades(token: String?) = api.getGrades(token)

    override fun updateGrades(token: String?, body: JsonObject) = api.updateGrades(token, body)

    override fun getOrgDetails(token: String?) = api.getOrgDetails(token)

    override fun getUserDetails(token: String?) = api.getUserDetails(token)

    override fun getOrgSettings(countryCode: String?, timeZone: String?, deviceType: Int, orgCode: String?) =
        api.getOrgSettings(countryCode, timeZone, deviceType, orgCode)

    /**
     * The three save methods below write with apply, so they return before the disk write
     * finishes.
     */
    override fun saveDateTimeStamp(dateTimeStamp: Long) = prefs.edit().putLong(KEY_DATE_TIME_STAMP, dateTimeStamp).apply()

    override fun saveTimeFormat(timeFormat: String?) = prefs.edit().putString(KEY_TIME_FORMAT, timeFormat).apply()

    /**
     * Org settings are kept as a single Gson JSON string under KEY_ORG_SETTINGS.
     */
    override fun saveOrgSettings(orgSettings: OrgSettingsResponse?) =
        prefs.edit().putString(KEY_ORG_SETTINGS, Gson().toJson(orgSettings)).apply()

    /**
     * Like api, the helper is opened on the first offline content call rather than at
     * construction.
     */
    private val offlineContent by lazy { OfflineContentDbHelper(context) }

    override fun getBatchContent(token: String?, folderId: Int?, limit: Int, offset: Int, state: String?, courseId: Int?, isFreeContent: Int?) =
        api.getBatchContent(token, folderId, limit, offset, state, courseId, isFreeContent)

    override fun postCourseEvent(token: String?, courseId: Int, body: JsonObject) = api.postCourseEvent(token, courseId, body)

    /**
     * The three offline content methods hand straight to the helper. Unlike the network methods,
     * they run on the calling thread.
     */
    override fun saveOfflineContentItem(item: OfflineContentItem) = offlineContent.insert(item)

    override fun getOfflineContentStatus(contentId: String) = offlineContent.status(contentId)

    override fun deleteOfflineContent(contentId: String) = offlineContent.delete(contentId)

    /**
     * Preference file and key names. Renaming one leaves values saved under the old name unread.
     */
    companion object {
        const val PREFS = "app_prefs"
        const val KEY_BASE_URL = "base_url"
        const val KEY_ACCESS_TOKEN = "access_token"
        const val KEY_USER_TYPE = "user_type"
        const val KEY_STUDENT_ID = "student_id"
        const val KEY_LOGIN_MODE = "login_mode"
        const val KEY_DEFAULT_STATE = "default_state"
        const val KEY_TRACKED_COUPONS = "tracked_coupons"
        const val KEY_DATE_TIME_STAMP = "date_time_stamp"
        const val KEY_TIME_FORMAT = "time_format"
        const val KEY_ORG_SETTINGS = "org_settings"
    }
}
