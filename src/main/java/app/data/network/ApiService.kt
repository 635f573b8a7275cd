package app.data.network

import com.google.gson.JsonObject
import io.reactivex.Observable
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

/** The backend's endpoints, as the stand-in server in stubs/server answers them. */
interface ApiService {
    // region home
    @POST("home/sub-categories")
    fun postSubCategories(@Header("x-access-token") token: String?, @Query("categoryId") paramOne: String?, @Body body: JsonObject): Observable<co.classplus.app.data.model.base.BaseResponseModel>

    @POST("home/layout")
    fun getHomeCards(@Body params: JsonObject): Observable<co.classplus.app.data.model.wellenia.cards.FetchCardsResponseModel>

    @POST("home/schedule-items")
    fun getScheduleItems(@Body params: JsonObject): Observable<co.classplus.app.data.model.wellenia.revampModels.ItemYourScheduleCardResponseModel>

    @POST("home/safety-net")
    fun getSafetyNetConfig(@Body params: JsonObject, @Query("cacheKey") cacheKey: String): Observable<co.classplus.app.data.model.wellenia.safetynet.SafetyNetBaseResponseModel>

    @POST("home/integrity/verify")
    fun verifyIntegrity(@Header("x-access-token") token: String?, @Body verdict: JsonObject): Observable<co.classplus.app.data.model.base.BaseResponseModel>

    @POST("home/card/text-list")
    fun getTextListCard(@Body params: JsonObject, @Query("cacheKey") cacheKey: String): Observable<co.classplus.app.data.model.wellenia.TextList.TextListBaseResponseModel>

    @POST("home/card/carousel-featured")
    fun getCarouselFeaturedCard(@Body params: JsonObject, @Query("cacheKey") cacheKey: String): Observable<co.classplus.app.data.model.wellenia.CarouselFeaturedCard.CarouselFeaturedCardBaseResponseModel>

    @POST("home/card/share-app")
    fun getShareAppCard(@Body params: JsonObject, @Query("cacheKey") cacheKey: String): Observable<co.classplus.app.data.model.wellenia.ShareCard.ShareCardBaseResponseModel>

    @POST("home/card/ez-credit")
    fun getEzCreditCard(@Body params: JsonObject, @Query("cacheKey") cacheKey: String): Observable<co.classplus.app.data.model.wellenia.ezcred.EzCredCardResposeModel>

    @POST("home/card/web-view")
    fun getWebViewCard(@Body params: JsonObject, @Query("cacheKey") cacheKey: String): Observable<co.classplus.app.data.model.wellenia.webview.WebViewBaseResponseModel>

    @POST("home/card/games")
    fun getGamesCard(@Body params: JsonObject, @Query("cacheKey") cacheKey: String): Observable<co.classplus.app.data.model.wellenia.gamesListing.GamesCardResposeModel>

    @POST("home/card/simple-cta")
    fun getSimpleCtaCard(@Body params: JsonObject, @Query("cacheKey") cacheKey: String): Observable<co.classplus.app.data.model.wellenia.ShareCard.ShareCardBaseResponseModel>

    @POST("home/card/listing-videos")
    fun getListingVideosCard(@Body params: JsonObject, @Query("cacheKey") cacheKey: String): Observable<co.classplus.app.data.model.wellenia.kycVideos.KycVideoCardResposeModel>

    @POST("home/card/share")
    fun getShareCard(@Body params: JsonObject, @Query("cacheKey") cacheKey: String): Observable<co.classplus.app.data.model.wellenia.ShareCard.ShareCardBaseResponseModel>

    @POST("home/card/empty-resource")
    fun getEmptyResourceCard(@Body params: JsonObject, @Query("cacheKey") cacheKey: String): Observable<co.classplus.app.data.model.wellenia.EmptyResource.EmptyResourceBaseResponseModel>

    @POST("home/card/stats-tiles")
    fun getStatsTilesCard(@Body params: JsonObject, @Query("cacheKey") cacheKey: String): Observable<co.classplus.app.data.model.wellenia.statsTilesCards.StatsTilesResponseModel>

    @POST("home/card/onboarding")
    fun getOnboardingCard(@Body params: JsonObject, @Query("cacheKey") cacheKey: String): Observable<co.classplus.app.data.model.wellenia.onboarding.OnboardingProcessModel>

    @POST("home/card/carousel-events")
    fun getCarouselEventsCard(@Body params: JsonObject, @Query("cacheKey") cacheKey: String): Observable<co.classplus.app.data.model.wellenia.CarouselEvents.CarouselEventsBaseResponseModel>

    @POST("home/card/info")
    fun getInfoCard(@Body params: JsonObject, @Query("cacheKey") cacheKey: String): Observable<co.classplus.app.data.model.wellenia.Info.InfoBaseResponseModel>

    @POST("home/card/staggered-text")
    fun getStaggeredTextCard(@Body params: JsonObject, @Query("cacheKey") cacheKey: String): Observable<co.classplus.app.data.model.wellenia.StaggeredText.StaggeredTextBaseResponseModel>

    @POST("home/card/live-classes-new")
    fun getLiveClassesNewCard(@Body params: JsonObject, @Query("cacheKey") cacheKey: String): Observable<co.classplus.app.data.model.wellenia.liveClasses.LiveClassesNewResponseModel>

    @POST("home/card/my-schedule")
    fun getMyScheduleCard(@Body params: JsonObject, @Query("cacheKey") cacheKey: String): Observable<co.classplus.app.data.model.wellenia.revampModels.DynamicScheduleCardResponseModel>

    @POST("home/card/payment-carousel")
    fun getPaymentCarouselCard(@Body params: JsonObject, @Query("cacheKey") cacheKey: String): Observable<co.classplus.app.data.model.wellenia.PaymentCarousel.PaymentCarouselBaseResponseModel>

    @POST("home/card/stats")
    fun getStatsCard(@Body params: JsonObject, @Query("cacheKey") cacheKey: String): Observable<co.classplus.app.data.model.wellenia.StatsCard.StatsCardBaseResponseModel>

    @POST("home/card/action-carousel")
    fun getActionCarouselCard(@Body params: JsonObject, @Query("cacheKey") cacheKey: String): Observable<co.classplus.app.data.model.wellenia.ActionCarousel.ActionCarouselBaseResponseModel>

    @POST("home/card/content-carousel")
    fun getContentCarouselCard(@Body params: JsonObject, @Query("cacheKey") cacheKey: String): Observable<co.classplus.app.data.model.wellenia.ContentCarousel.ContentCarouselBaseResponseModel>

    @POST("home/card/inline-video")
    fun getInlineVideoCard(@Body params: JsonObject, @Query("cacheKey") cacheKey: String): Observable<co.classplus.app.data.model.wellenia.inlineVideo.InlineVideoResponseModel>

    @POST("home/card/carousel-new")
    fun getCarouselCardNew(@Body params: JsonObject, @Query("cacheKey") cacheKey: String): Observable<co.classplus.app.data.model.wellenia.carouselFeaturedNew.CarouselCardNewResponse>

    @POST("home/card/course-listing")
    fun getCourseListingCard(@Body params: JsonObject, @Query("cacheKey") cacheKey: String): Observable<co.classplus.app.data.model.wellenia.CourseListingCard.CourseListingCardBaseResponseModel>

    @POST("home/card/live-classes")
    fun getLiveClassesCard(@Body params: JsonObject, @Query("cacheKey") cacheKey: String): Observable<co.classplus.app.data.model.wellenia.liveClasses.LiveClassesMainResponseModel>

    @POST("home/card/course-feedback")
    fun getCourseFeedbackCard(@Body params: JsonObject, @Query("cacheKey") cacheKey: String): Observable<co.classplus.app.data.model.wellenia.coursefeedback.CourseFeedbackBaseResponseModel>

    @POST("home/card/feedback")
    fun getFeedbackCard(@Body params: JsonObject, @Query("cacheKey") cacheKey: String): Observable<co.classplus.app.data.model.wellenia.Feedback.FeedbackBaseResponseModel>

    @POST("home/card/purchase-course")
    fun getPurchaseCourseCard(@Body params: JsonObject, @Query("cacheKey") cacheKey: String): Observable<co.classplus.app.data.model.wellenia.purchaseCourse.PurchaseCourseResponseModel>

    @POST("home/card/listing-without-filter")
    fun getListingWithoutFilterCard(@Body params: JsonObject, @Query("cacheKey") cacheKey: String): Observable<co.classplus.app.data.model.wellenia.ListingWithoutFilter.ListingWithoutFilterBaseResponseModel>

    @POST("home/card/fixed")
    fun getFixedCard(@Body params: JsonObject, @Query("cacheKey") cacheKey: String): Observable<co.classplus.app.data.model.wellenia.Fixed.FixedBaseResponseModel>

    @POST("home/card/continue")
    fun getContinueCard(@Body params: JsonObject, @Query("cacheKey") cacheKey: String): Observable<co.classplus.app.data.model.wellenia.Continue.ContinueBaseResponseModel>

    @POST("home/card/focus-content")
    fun getFocusContentCard(@Body params: JsonObject, @Query("cacheKey") cacheKey: String): Observable<co.classplus.app.data.model.wellenia.FocusContent.FocusContentBaseResponseModel>

    @POST("home/card/carousel-cards-with-text")
    fun getCarouselCardsWithText(@Body params: JsonObject, @Query("cacheKey") cacheKey: String): Observable<co.classplus.app.data.model.wellenia.CarouselCardsWithText.CarouselCardsWithTextBaseResponseModel>

    @POST("home/card/common")
    fun getCommonCard(@Body params: JsonObject, @Query("cacheKey") cacheKey: String): Observable<co.classplus.app.data.model.wellenia.revampModels.DynamicCardCommonResponseModel>
    // endregion home

    // region course
    @GET("course/courses/{id}/overview")
    fun getCourseOverview(
        @Header("x-access-token") token: String?, @Path("id") courseId: Int, @Query("toStoreEvent") toStoreEvent: Boolean,
        @Query("courseBundleId") courseBundleId: Int?
    ): Observable<co.classplus.app.data.model.videostore.overview.GetOverviewModel>

    @POST("course/library")
    fun postAddToLibrary(@Header("x-access-token") token: String?, @Body body: JsonObject): Observable<JsonObject>

    @POST("course/graphql")
    fun graphQl(@Body body: JsonObject): Observable<co.classplus.app.data.model.videostore.overview.CourseCouponsModel>

    @POST("course/graphql")
    fun runMutation(@Body body: JsonObject): Observable<co.classplus.app.data.model.videostore.overview.CouponMutationModel>

    @POST("course/graphql")
    fun getMaxDiscountCoupon(@Body body: JsonObject): Observable<co.classplus.app.data.model.videostore.overview.MaxDiscountModel>

    @POST("course/like")
    fun postLike(@Header("x-access-token") token: String?, @Body body: JsonObject): Observable<co.classplus.app.data.model.videostore.overview.LikeResponseModel>

    @GET("course/courses/{id}/live")
    fun getUpcomingLive(
        @Header("x-access-token") token: String?, @Path("id") courseId: Int, @Query("isExpired") isExpired: Int?,
        @Query("limit") limit: Int, @Query("offset") offset: Int
    ): Observable<co.classplus.app.data.model.videostore.overview.UpcomingLiveResponseModel>

    @POST("course/content/access-log")
    fun postContentAccessLog(@Header("x-access-token") token: String?, @Body body: JsonObject): Observable<JsonObject>

    @POST("course/live/video-session")
    fun getAgoraSession(@Header("x-access-token") token: String?, @Body body: JsonObject): Observable<co.classplus.app.data.model.videostore.overview.LiveSessionResponseModel>

    @POST("course/live/session")
    fun getLiveSession(@Header("x-access-token") token: String?, @Body body: JsonObject): Observable<co.classplus.app.data.model.videostore.overview.LiveSessionResponseModel>

    @GET
    fun getCourseListByUrl(@Header("x-access-token") token: String?, @retrofit2.http.Url url: String): Observable<co.classplus.app.data.model.videostore.overview.CourseListResponseModel>
    // endregion course

    // region online
    @POST("online/cart")
    fun getCart(@Header("x-access-token") token: String?, @Body body: JsonObject): Observable<co.classplus.app.data.model.bundlerecommendation.CartResponseModel>

    @POST("online/orders")
    fun getCartForPayment(@Header("x-access-token") token: String?, @Body body: JsonObject): Observable<co.classplus.app.data.model.bundlerecommendation.CartResponseModel>

    @POST("online/payment/sign")
    fun getSignedPayload(@Header("x-access-token") token: String?, @Body body: JsonObject): Observable<co.classplus.app.data.model.bundlerecommendation.SignedPayloadResponse>

    @GET("online/gateways")
    fun getGateways(
        @Header("x-access-token") token: String?, @Query("courseId") courseId: Int?, @Query("state") state: String?
    ): Observable<co.classplus.app.data.model.bundlerecommendation.GatewaysPayloadResponse>

    @POST("online/courses/status")
    fun publishUnpublishCourse(@Header("x-access-token") token: String?, @Body body: JsonObject): Observable<co.classplus.app.data.model.videostore.overview.PublishUnpublishResponse>

    @POST("online/courses/publish")
    fun publishCourse(@Header("x-access-token") token: String?, @Body body: JsonObject): Observable<co.classplus.app.data.model.base.BaseResponseModel>

    @POST("online/courses/featured")
    fun markFeatured(@Header("x-access-token") token: String?, @Body body: JsonObject): Observable<co.classplus.app.data.model.base.BaseResponseModel>

    @retrofit2.http.DELETE("online/courses/{id}")
    fun deleteCourse(@Header("x-access-token") token: String?, @Path("id") courseId: Int): Observable<co.classplus.app.data.model.base.BaseResponseModel>

    @POST("online/courses/{id}/permissions")
    fun updateSharedPermissions(
        @Header("x-access-token") token: String?, @Path("id") courseId: Int, @Body body: JsonObject
    ): Observable<co.classplus.app.data.model.base.BaseResponseModel>

    @GET("online/courses/{id}/batch-tab")
    fun getBatchTab(@Header("x-access-token") token: String?, @Path("id") courseId: Int): Observable<co.classplus.app.data.model.videostore.overview.BatchTabResponse>

    @GET("online/batches/{code}/tabs")
    fun getBatchTabsOrder(@Header("x-access-token") token: String?, @Path("code") batchCode: String): Observable<co.classplus.app.data.model.videostore.overview.BatchTabsOrderResponse>
    // endregion online

    // region chatbundle
    @POST("chatbundle/conversations")
    fun createGroup(@Header("x-access-token") token: String?, @Body body: JsonObject): Observable<co.classplus.app.data.model.chat.CreateGroupResponse>

    @GET("chatbundle/conversations/{id}/participants")
    fun getParticipantsList(
        @Header("x-access-token") token: String?, @Path("id") conversationId: String, @Query("query") query: String,
        @Query("limit") limit: Int, @Query("offset") offset: Int
    ): Observable<co.classplus.app.data.model.chat.ParticipantsListResponse>

    @POST("chatbundle/conversations/update")
    fun updateConversation(@Header("x-access-token") token: String?, @Body body: JsonObject): Observable<JsonObject>

    @POST("chatbundle/conversations/participants/remove")
    fun removeParticipants(@Header("x-access-token") token: String?, @Body body: JsonObject): Observable<JsonObject>

    @POST("chatbundle/conversations/participants/update")
    fun updateParticipant(@Header("x-access-token") token: String?, @Body body: JsonObject): Observable<JsonObject>

    @POST("chatbundle/coupons/query")
    fun getCouponDetails(@Body body: JsonObject): Observable<co.classplus.app.ui.tutor.couponManagement.couponModels.CouponBaseModel>

    @GET("chatbundle/bundles/{id}")
    fun getBundleRecommendation(
        @Header("x-access-token") token: String?, @Path("id") bundleId: String?
    ): Observable<co.classplus.app.data.model.bundlerecommendation.BaseBundleModel>

    @POST("chatbundle/cart/subscribe")
    fun subscribeCart(
        @Header("x-access-token") token: String?, @Body body: JsonObject?
    ): Observable<co.classplus.app.data.model.videostore.overview.SubscribeCartResponseModel>
    // endregion chatbundle

    // region timingorg
    @GET("timingorg/batches/{batchId}/subjects")
    fun getBatchSubjects(@Header("x-access-token") token: String?, @Path("batchId") batchId: Int, @Query("offset") offset: Int):
        Observable<co.classplus.app.data.model.base.NameIdModel>

    @GET("timingorg/batches/{batchId}/faculties")
    fun getBatchFaculties(@Header("x-access-token") token: String?, @Path("batchId") batchId: String?, @Query("offset") offset: Int):
        Observable<co.classplus.app.data.model.base.NameIdModel>

    @POST("timingorg/classes")
    fun addClass(@Header("x-access-token") token: String?, @Body body: JsonObject): Observable<co.classplus.app.data.model.base.BaseResponseModel>

    @retrofit2.http.PUT("timingorg/classes")
    fun updateClass(@Header("x-access-token") token: String?, @Body body: JsonObject): Observable<co.classplus.app.data.model.base.BaseResponseModel>

    @GET("timingorg/grades")
    fun getGrades(@Header("x-access-token") token: String?): Observable<co.classplus.app.data.model.gradingSetting.GradesResponse>

    @POST("timingorg/grades")
    fun updateGrades(@Header("x-access-token") token: String?, @Body body: JsonObject): Observable<co.classplus.app.data.model.base.BaseResponseModel>

    @GET("timingorg/org/details")
    fun getOrgDetails(@Header("x-access-token") token: String?): Observable<co.classplus.app.data.model.login_signup_otp.OrgDetailsResponse>

    @GET("timingorg/user/details")
    fun getUserDetails(@Header("x-access-token") token: String?): Observable<JsonObject>

    @GET("timingorg/org/settings")
    fun getOrgSettings(@Query("countryCode") countryCode: String?, @Query("timeZone") timeZone: String?,
                       @Query("deviceType") deviceType: Int, @Query("orgCode") orgCode: String?):
        Observable<co.classplus.app.data.model.splash.OrgSettingsResponse>
    // endregion timingorg

    // region content
    @GET("content/list")
    fun getBatchContent(
        @Header("x-access-token") token: String?, @Query("folderId") folderId: Int?, @Query("limit") limit: Int,
        @Query("offset") offset: Int, @Query("state") state: String?, @Query("courseId") courseId: Int?,
        @Query("isFree") isFreeContent: Int?
    ): Observable<co.classplus.app.data.model.videostore.content.BatchContentResponse>

    @POST("content/courses/{courseId}/events")
    fun postCourseEvent(@Header("x-access-token") token: String?, @Path("courseId") courseId: Int, @Body body: JsonObject): Observable<JsonObject>
    // endregion content
}
