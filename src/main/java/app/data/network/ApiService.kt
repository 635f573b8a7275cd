/*
 * Declares the app's HTTP calls for Retrofit. Each method's annotation gives the verb and a path
 * resolved against the Retrofit instance's base URL, and its parameters become headers, path
 * segments, query strings or a JSON body. Every method returns an RxJava Observable: the request
 * is sent on subscription, emits the parsed body once and completes. A non-2xx reply arrives as an
 * HttpException error. Most authenticated calls take the session token as an x-access-token
 * header, while the home-card and graphql calls take no token parameter. Request bodies are Gson
 * JsonObject trees that callers assemble.
 */
package app.data.network

import co.classplus.app.data.model.base.BaseResponseModel
import co.classplus.app.data.model.base.NameIdModel
import co.classplus.app.data.model.bundlerecommendation.BaseBundleModel
import co.classplus.app.data.model.bundlerecommendation.CartResponseModel
import co.classplus.app.data.model.bundlerecommendation.GatewaysPayloadResponse
import co.classplus.app.data.model.bundlerecommendation.SignedPayloadResponse
import co.classplus.app.data.model.chat.CreateGroupResponse
import co.classplus.app.data.model.chat.ParticipantsListResponse
import co.classplus.app.data.model.gradingSetting.GradesResponse
import co.classplus.app.data.model.login_signup_otp.OrgDetailsResponse
import co.classplus.app.data.model.splash.OrgSettingsResponse
import co.classplus.app.data.model.videostore.content.BatchContentResponse
import co.classplus.app.data.model.videostore.overview.BatchTabResponse
import co.classplus.app.data.model.videostore.overview.BatchTabsOrderResponse
import co.classplus.app.data.model.videostore.overview.CouponMutationModel
import co.classplus.app.data.model.videostore.overview.CourseCouponsModel
import co.classplus.app.data.model.videostore.overview.CourseListResponseModel
import co.classplus.app.data.model.videostore.overview.GetOverviewModel
import co.classplus.app.data.model.videostore.overview.LikeResponseModel
import co.classplus.app.data.model.videostore.overview.LiveSessionResponseModel
import co.classplus.app.data.model.videostore.overview.MaxDiscountModel
import co.classplus.app.data.model.videostore.overview.PublishUnpublishResponse
import co.classplus.app.data.model.videostore.overview.SubscribeCartResponseModel
import co.classplus.app.data.model.videostore.overview.UpcomingLiveResponseModel
import co.classplus.app.data.model.wellenia.ActionCarousel.ActionCarouselBaseResponseModel
import co.classplus.app.data.model.wellenia.CarouselCardsWithText.CarouselCardsWithTextBaseResponseModel
import co.classplus.app.data.model.wellenia.CarouselEvents.CarouselEventsBaseResponseModel
import co.classplus.app.data.model.wellenia.CarouselFeaturedCard.CarouselFeaturedCardBaseResponseModel
import co.classplus.app.data.model.wellenia.ContentCarousel.ContentCarouselBaseResponseModel
import co.classplus.app.data.model.wellenia.Continue.ContinueBaseResponseModel
import co.classplus.app.data.model.wellenia.CourseListingCard.CourseListingCardBaseResponseModel
import co.classplus.app.data.model.wellenia.EmptyResource.EmptyResourceBaseResponseModel
import co.classplus.app.data.model.wellenia.Feedback.FeedbackBaseResponseModel
import co.classplus.app.data.model.wellenia.Fixed.FixedBaseResponseModel
import co.classplus.app.data.model.wellenia.FocusContent.FocusContentBaseResponseModel
import co.classplus.app.data.model.wellenia.Info.InfoBaseResponseModel
import co.classplus.app.data.model.wellenia.ListingWithoutFilter.ListingWithoutFilterBaseResponseModel
import co.classplus.app.data.model.wellenia.PaymentCarousel.PaymentCarouselBaseResponseModel
import co.classplus.app.data.model.wellenia.ShareCard.ShareCardBaseResponseModel
import co.classplus.app.data.model.wellenia.StaggeredText.StaggeredTextBaseResponseModel
import co.classplus.app.data.model.wellenia.StatsCard.StatsCardBaseResponseModel
import co.classplus.app.data.model.wellenia.TextList.TextListBaseResponseModel
import co.classplus.app.data.model.wellenia.cards.FetchCardsResponseModel
import co.classplus.app.data.model.wellenia.carouselFeaturedNew.CarouselCardNewResponse
import co.classplus.app.data.model.wellenia.coursefeedback.CourseFeedbackBaseResponseModel
import co.classplus.app.data.model.wellenia.ezcred.EzCredCardResposeModel
import co.classplus.app.data.model.wellenia.gamesListing.GamesCardResposeModel
import co.classplus.app.data.model.wellenia.inlineVideo.InlineVideoResponseModel
import co.classplus.app.data.model.wellenia.kycVideos.KycVideoCardResposeModel
import co.classplus.app.data.model.wellenia.liveClasses.LiveClassesMainResponseModel
import co.classplus.app.data.model.wellenia.liveClasses.LiveClassesNewResponseModel
import co.classplus.app.data.model.wellenia.onboarding.OnboardingProcessModel
import co.classplus.app.data.model.wellenia.purchaseCourse.PurchaseCourseResponseModel
import co.classplus.app.data.model.wellenia.revampModels.DynamicCardCommonResponseModel
import co.classplus.app.data.model.wellenia.revampModels.DynamicScheduleCardResponseModel
import co.classplus.app.data.model.wellenia.revampModels.ItemYourScheduleCardResponseModel
import co.classplus.app.data.model.wellenia.safetynet.SafetyNetBaseResponseModel
import co.classplus.app.data.model.wellenia.statsTilesCards.StatsTilesResponseModel
import co.classplus.app.data.model.wellenia.webview.WebViewBaseResponseModel
import co.classplus.app.ui.tutor.couponManagement.couponModels.CouponBaseModel
import com.google.gson.JsonObject
import io.reactivex.Observable
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path
import retrofit2.http.Query
import retrofit2.http.Url

/** The backend's endpoints, as the stand-in server in stubs/server answers them. */
interface ApiService {
    /**
     * Retrofit leaves out a header or query parameter whose value is null. A null token or
     * categoryId therefore sends the request without it, not with an empty value.
     */
    @POST("home/sub-categories")
    fun postSubCategories(@Header("x-access-token") token: String?, @Query("categoryId") categoryId: String?, @Body body: JsonObject): Observable<BaseResponseModel>

    /**
     * Takes only the JsonObject params body, with no token header and no cacheKey query.
     */
    @POST("home/layout")
    fun getHomeCards(@Body params: JsonObject): Observable<FetchCardsResponseModel>

    @POST("home/schedule-items")
    fun getScheduleItems(@Body params: JsonObject): Observable<ItemYourScheduleCardResponseModel>

    @POST("home/safety-net")
    fun getSafetyNetConfig(@Body params: JsonObject, @Query("cacheKey") cacheKey: String): Observable<SafetyNetBaseResponseModel>

    /**
     * Sends the verdict as the JSON body alongside the token header, and the reply is parsed into
     * the generic BaseResponseModel.
     */
    @POST("home/integrity/verify")
    fun verifyIntegrity(@Header("x-access-token") token: String?, @Body verdict: JsonObject): Observable<BaseResponseModel>

    /**
     * Each home/card call follows one shape: POST the card's params as the body, add cacheKey as a
     * query parameter, and parse into a response type for that card. cacheKey is a non-null
     * String, so it is always on the URL.
     */
    @POST("home/card/text-list")
    fun getTextListCard(@Body params: JsonObject, @Query("cacheKey") cacheKey: String): Observable<TextListBaseResponseModel>

    @POST("home/card/carousel-featured")
    fun getCarouselFeaturedCard(@Body params: JsonObject, @Query("cacheKey") cacheKey: String): Observable<CarouselFeaturedCardBaseResponseModel>

    @POST("home/card/share-app")
    fun getShareAppCard(@Body params: JsonObject, @Query("cacheKey") cacheKey: String): Observable<ShareCardBaseResponseModel>

    @POST("home/card/ez-credit")
    fun getEzCreditCard(@Body params: JsonObject, @Query("cacheKey") cacheKey: String): Observable<EzCredCardResposeModel>

    @POST("home/card/web-view")
    fun getWebViewCard(@Body params: JsonObject, @Query("cacheKey") cacheKey: String): Observable<WebViewBaseResponseModel>

    @POST("home/card/games")
    fun getGamesCard(@Body params: JsonObject, @Query("cacheKey") cacheKey: String): Observable<GamesCardResposeModel>

    /**
     * Parsed with ShareCardBaseResponseModel, the same model as getShareAppCard and getShareCard,
     * so a change to that model affects all three cards.
     */
    @POST("home/card/simple-cta")
    fun getSimpleCtaCard(@Body params: JsonObject, @Query("cacheKey") cacheKey: String): Observable<ShareCardBaseResponseModel>

    @POST("home/card/listing-videos")
    fun getListingVideosCard(@Body params: JsonObject, @Query("cacheKey") cacheKey: String): Observable<KycVideoCardResposeModel>

    @POST("home/card/share")
    fun getShareCard(@Body params: JsonObject, @Query("cacheKey") cacheKey: String): Observable<ShareCardBaseResponseModel>

    @POST("home/card/empty-resource")
    fun getEmptyResourceCard(@Body params: JsonObject, @Query("cacheKey") cacheKey: String): Observable<EmptyResourceBaseResponseModel>

    @POST("home/card/stats-tiles")
    fun getStatsTilesCard(@Body params: JsonObject, @Query("cacheKey") cacheKey: String): Observable<StatsTilesResponseModel>

    @POST("home/card/onboarding")
    fun getOnboardingCard(@Body params: JsonObject, @Query("cacheKey") cacheKey: String): Observable<OnboardingProcessModel>

    @POST("home/card/carousel-events")
    fun getCarouselEventsCard(@Body params: JsonObject, @Query("cacheKey") cacheKey: String): Observable<CarouselEventsBaseResponseModel>

    @POST("home/card/info")
    fun getInfoCard(@Body params: JsonObject, @Query("cacheKey") cacheKey: String): Observable<InfoBaseResponseModel>

    @POST("home/card/staggered-text")
    fun getStaggeredTextCard(@Body params: JsonObject, @Query("cacheKey") cacheKey: String): Observable<StaggeredTextBaseResponseModel>

    @POST("home/card/live-classes-new")
    fun getLiveClassesNewCard(@Body params: JsonObject, @Query("cacheKey") cacheKey: String): Observable<LiveClassesNewResponseModel>

    @POST("home/card/my-schedule")
    fun getMyScheduleCard(@Body params: JsonObject, @Query("cacheKey") cacheKey: String): Observable<DynamicScheduleCardResponseModel>

    @POST("home/card/payment-carousel")
    fun getPaymentCarouselCard(@Body params: JsonObject, @Query("cacheKey") cacheKey: String): Observable<PaymentCarouselBaseResponseModel>

    @POST("home/card/stats")
    fun getStatsCard(@Body params: JsonObject, @Query("cacheKey") cacheKey: String): Observable<StatsCardBaseResponseModel>

    @POST("home/card/action-carousel")
    fun getActionCarouselCard(@Body params: JsonObject, @Query("cacheKey") cacheKey: String): Observable<ActionCarouselBaseResponseModel>

    @POST("home/card/content-carousel")
    fun getContentCarouselCard(@Body params: JsonObject, @Query("cacheKey") cacheKey: String): Observable<ContentCarouselBaseResponseModel>

    @POST("home/card/inline-video")
    fun getInlineVideoCard(@Body params: JsonObject, @Query("cacheKey") cacheKey: String): Observable<InlineVideoResponseModel>

    @POST("home/card/carousel-new")
    fun getCarouselCardNew(@Body params: JsonObject, @Query("cacheKey") cacheKey: String): Observable<CarouselCardNewResponse>

    @POST("home/card/course-listing")
    fun getCourseListingCard(@Body params: JsonObject, @Query("cacheKey") cacheKey: String): Observable<CourseListingCardBaseResponseModel>

    @POST("home/card/live-classes")
    fun getLiveClassesCard(@Body params: JsonObject, @Query("cacheKey") cacheKey: String): Observable<LiveClassesMainResponseModel>

    @POST("home/card/course-feedback")
    fun getCourseFeedbackCard(@Body params: JsonObject, @Query("cacheKey") cacheKey: String): Observable<CourseFeedbackBaseResponseModel>

    @POST("home/card/feedback")
    fun getFeedbackCard(@Body params: JsonObject, @Query("cacheKey") cacheKey: String): Observable<FeedbackBaseResponseModel>

    @POST("home/card/purchase-course")
    fun getPurchaseCourseCard(@Body params: JsonObject, @Query("cacheKey") cacheKey: String): Observable<PurchaseCourseResponseModel>

    @POST("home/card/listing-without-filter")
    fun getListingWithoutFilterCard(@Body params: JsonObject, @Query("cacheKey") cacheKey: String): Observable<ListingWithoutFilterBaseResponseModel>

    @POST("home/card/fixed")
    fun getFixedCard(@Body params: JsonObject, @Query("cacheKey") cacheKey: String): Observable<FixedBaseResponseModel>

    @POST("home/card/continue")
    fun getContinueCard(@Body params: JsonObject, @Query("cacheKey") cacheKey: String): Observable<ContinueBaseResponseModel>

    @POST("home/card/focus-content")
    fun getFocusContentCard(@Body params: JsonObject, @Query("cacheKey") cacheKey: String): Observable<FocusContentBaseResponseModel>

    @POST("home/card/carousel-cards-with-text")
    fun getCarouselCardsWithText(@Body params: JsonObject, @Query("cacheKey") cacheKey: String): Observable<CarouselCardsWithTextBaseResponseModel>

    @POST("home/card/common")
    fun getCommonCard(@Body params: JsonObject, @Query("cacheKey") cacheKey: String): Observable<DynamicCardCommonResponseModel>

    /**
     * courseId fills the id path segment. courseBundleId and isBundlingCourse are nullable and
     * dropped from the query when null. For example, courseId 42, toStoreEvent false and both
     * bundle values null request course/courses/42/overview?toStoreEvent=false.
     */
    @GET("course/courses/{id}/overview")
    fun getCourseOverview(
        @Header("x-access-token") token: String?, @Path("id") courseId: Int, @Query("toStoreEvent") toStoreEvent: Boolean,
        @Query("courseBundleId") courseBundleId: Int?, @Query("isBundlingCourse") isBundlingCourse: Boolean?
    ): Observable<GetOverviewModel>

    /**
     * The reply is kept as a raw JsonObject instead of a model, so callers read its fields by
     * name.
     */
    @POST("course/library")
    fun postAddToLibrary(@Header("x-access-token") token: String?, @Body body: JsonObject): Observable<JsonObject>

    /**
     * graphQl, runMutation and getMaxDiscountCoupon all post to course/graphql. The JSON body
     * carries the query or mutation, and only the declared return type differs, which decides the
     * model the reply is parsed into. A body sent through the wrong one of the three is parsed
     * into the wrong model.
     */
    @POST("course/graphql")
    fun graphQl(@Body body: JsonObject): Observable<CourseCouponsModel>

    @POST("course/graphql")
    fun runMutation(@Body body: JsonObject): Observable<CouponMutationModel>

    @POST("course/graphql")
    fun getMaxDiscountCoupon(@Body body: JsonObject): Observable<MaxDiscountModel>

    @POST("course/like")
    fun postLike(@Header("x-access-token") token: String?, @Body body: JsonObject): Observable<LikeResponseModel>

    /**
     * limit and offset page the list and are always sent, while isExpired is omitted when null.
     * With limit 10 and offset 20, the call asks for the third page of ten.
     */
    @GET("course/courses/{id}/live")
    fun getUpcomingLive(
        @Header("x-access-token") token: String?, @Path("id") courseId: Int, @Query("isExpired") isExpired: Int?,
        @Query("limit") limit: Int, @Query("offset") offset: Int
    ): Observable<UpcomingLiveResponseModel>

    /**
     * Posts an access-log entry for content, and the reply is kept as a raw JsonObject.
     */
    @POST("course/content/access-log")
    fun postContentAccessLog(@Header("x-access-token") token: String?, @Body body: JsonObject): Observable<JsonObject>

    /**
     * Both live calls parse into LiveSessionResponseModel but hit different paths:
     * course/live/video-session here and course/live/session in getLiveSession.
     */
    @POST("course/live/video-session")
    fun getAgoraSession(@Header("x-access-token") token: String?, @Body body: JsonObject): Observable<LiveSessionResponseModel>

    @POST("course/live/session")
    fun getLiveSession(@Header("x-access-token") token: String?, @Body body: JsonObject): Observable<LiveSessionResponseModel>

    @GET
    fun getCourseListByUrl(@Header("x-access-token") token: String?, @Url url: String): Observable<CourseListResponseModel>

    /**
     * getCart and getCartForPayment parse into the same CartResponseModel but post to online/cart
     * and online/orders respectively.
     */
    @POST("online/cart")
    fun getCart(@Header("x-access-token") token: String?, @Body body: JsonObject): Observable<CartResponseModel>

    @POST("online/orders")
    fun getCartForPayment(@Header("x-access-token") token: String?, @Body body: JsonObject): Observable<CartResponseModel>

    /**
     * Posts the payment details in the body and parses the reply as SignedPayloadResponse.
     */
    @POST("online/payment/sign")
    fun getSignedPayload(@Header("x-access-token") token: String?, @Body body: JsonObject): Observable<SignedPayloadResponse>

    /**
     * Both filters are nullable and dropped when null, so with neither set the request is just
     * online/gateways.
     */
    @GET("online/gateways")
    fun getGateways(
        @Header("x-access-token") token: String?, @Query("courseId") courseId: Int?, @Query("state") state: String?
    ): Observable<GatewaysPayloadResponse>

    /**
     * The three course-state calls share one shape, a token header plus a JSON body. Only this one
     * returns PublishUnpublishResponse, while publishCourse and markFeatured return
     * BaseResponseModel.
     */
    @POST("online/courses/status")
    fun publishUnpublishCourse(@Header("x-access-token") token: String?, @Body body: JsonObject): Observable<PublishUnpublishResponse>

    @POST("online/courses/publish")
    fun publishCourse(@Header("x-access-token") token: String?, @Body body: JsonObject): Observable<BaseResponseModel>

    @POST("online/courses/featured")
    fun markFeatured(@Header("x-access-token") token: String?, @Body body: JsonObject): Observable<BaseResponseModel>

    /**
     * The course id in the path is the only input, and no body is sent.
     */
    @DELETE("online/courses/{id}")
    fun deleteCourse(@Header("x-access-token") token: String?, @Path("id") courseId: Int): Observable<BaseResponseModel>

    /**
     * The id goes into the path and the permission changes into the body. With id 7 the request is
     * POST online/courses/7/permissions.
     */
    @POST("online/courses/{id}/permissions")
    fun updateSharedPermissions(
        @Header("x-access-token") token: String?, @Path("id") courseId: Int, @Body body: JsonObject
    ): Observable<BaseResponseModel>

    /**
     * getBatchTab keys on a numeric course id, while getBatchTabsOrder puts a batch code string in
     * the path. Retrofit URL-encodes that code, so a space in it becomes %20.
     */
    @GET("online/courses/{id}/batch-tab")
    fun getBatchTab(@Header("x-access-token") token: String?, @Path("id") courseId: Int): Observable<BatchTabResponse>

    @GET("online/batches/{code}/tabs")
    fun getBatchTabsOrder(@Header("x-access-token") token: String?, @Path("code") batchCode: String): Observable<BatchTabsOrderResponse>

    @POST("conversations")
    fun createGroup(@Header("x-access-token") token: String?, @Body body: JsonObject): Observable<CreateGroupResponse>

    /**
     * The conversation id fills the path, and query, limit and offset are always sent. An empty
     * query string still goes out as query= with no value.
     */
    @GET("conversations/{id}/participants")
    fun getParticipantsList(
        @Header("x-access-token") token: String?, @Path("id") conversationId: String, @Query("query") query: String,
        @Query("limit") limit: Int, @Query("offset") offset: Int
    ): Observable<ParticipantsListResponse>

    /**
     * Like removeParticipants and updateParticipant, this posts a JSON body and keeps the reply as
     * a raw JsonObject.
     */
    @POST("conversations/update")
    fun updateConversation(@Header("x-access-token") token: String?, @Body body: JsonObject): Observable<JsonObject>

    @POST("conversations/participants/remove")
    fun removeParticipants(@Header("x-access-token") token: String?, @Body body: JsonObject): Observable<JsonObject>

    @POST("conversations/participants/update")
    fun updateParticipant(@Header("x-access-token") token: String?, @Body body: JsonObject): Observable<JsonObject>

    /**
     * Sends no token header, so the lookup is described entirely by the body.
     */
    @POST("coupons/query")
    fun getCouponDetails(@Body body: JsonObject): Observable<CouponBaseModel>

    /**
     * bundleId is nullable here, but Retrofit rejects a null path value. A null id therefore ends
     * the Observable with an error instead of sending a request.
     */
    @GET("bundles/{id}")
    fun getBundleRecommendation(
        @Header("x-access-token") token: String?, @Path("id") bundleId: String?
    ): Observable<BaseBundleModel>

    @POST("cart/subscribe")
    fun subscribeCart(
        @Header("x-access-token") token: String?, @Body body: JsonObject?
    ): Observable<SubscribeCartResponseModel>

    /**
     * getBatchSubjects takes the batch id as an Int and getBatchFaculties as a nullable String.
     * Both page by offset alone and parse into NameIdModel.
     */
    @GET("batches/{batchId}/subjects")
    fun getBatchSubjects(@Header("x-access-token") token: String?, @Path("batchId") batchId: Int, @Query("offset") offset: Int):
        Observable<NameIdModel>

    /**
     * A null batchId ends in an error, as any null path value does in Retrofit.
     */
    @GET("batches/{batchId}/faculties")
    fun getBatchFaculties(@Header("x-access-token") token: String?, @Path("batchId") batchId: String?, @Query("offset") offset: Int):
        Observable<NameIdModel>

    /**
     * addClass and updateClass send the same token-plus-body shape to the same classes path. Only
     * the verb differs: POST here and PUT in updateClass.
     */
    @POST("classes")
    fun addClass(@Header("x-access-token") token: String?, @Body body: JsonObject): Observable<BaseResponseModel>

    @PUT("classes")
    fun updateClass(@Header("x-access-token") token: String?, @Body body: JsonObject): Observable<BaseResponseModel>

    /**
     * The grades path is read with GET here and written with POST in updateGrades.
     */
    @GET("grades")
    fun getGrades(@Header("x-access-token") token: String?): Observable<GradesResponse>

    @POST("grades")
    fun updateGrades(@Header("x-access-token") token: String?, @Body body: JsonObject): Observable<BaseResponseModel>

    @GET("org/details")
    fun getOrgDetails(@Header("x-access-token") token: String?): Observable<OrgDetailsResponse>

    /**
     * The reply is a raw JsonObject, so the caller picks fields out by name.
     */
    @GET("user/details")
    fun getUserDetails(@Header("x-access-token") token: String?): Observable<JsonObject>

    /**
     * Unlike getOrgDetails, this call takes no token header. deviceType is a required Int and
     * always sent, while countryCode, timeZone and orgCode are each dropped when null.
     */
    @GET("org/settings")
    fun getOrgSettings(@Query("countryCode") countryCode: String?, @Query("timeZone") timeZone: String?,
                       @Query("deviceType") deviceType: Int, @Query("orgCode") orgCode: String?):
        Observable<OrgSettingsResponse>

    /**
     * limit and offset are always sent, and folderId, state, courseId and isFree are each omitted
     * when null. For example, folderId null, limit 20, offset 0, courseId 5 and the rest null
     * request content/list?limit=20&offset=0&courseId=5.
     */
    @GET("content/list")
    fun getBatchContent(
        @Header("x-access-token") token: String?, @Query("folderId") folderId: Int?, @Query("limit") limit: Int,
        @Query("offset") offset: Int, @Query("state") state: String?, @Query("courseId") courseId: Int?,
        @Query("isFree") isFreeContent: Int?
    ): Observable<BatchContentResponse>

    /**
     * Posts an event for the course whose id fills the path, and the reply is kept as a raw
     * JsonObject.
     */
    @POST("content/courses/{courseId}/events")
    fun postCourseEvent(@Header("x-access-token") token: String?, @Path("courseId") courseId: Int, @Body body: JsonObject): Observable<JsonObject>
}
