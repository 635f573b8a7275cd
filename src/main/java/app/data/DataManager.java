/*
 * Splits the app's data access into two kinds of member. Every backend call returns an RxJava
 * Observable that the caller subscribes to. The settings reads and writes, coupon tracking, state
 * list and offline content methods instead return plain values or void. Callers pass the token
 * explicitly on most network calls, usually as the first argument. The constants are the values
 * AppDataManager falls back to for an unset user type and student id.
 */
package app.data;

import app.data.database.model.OfflineContentItem;
import co.classplus.app.data.model.base.BaseResponseModel;
import co.classplus.app.data.model.base.NameIdModel;
import co.classplus.app.data.model.bundlerecommendation.BaseBundleModel;
import co.classplus.app.data.model.bundlerecommendation.CartResponseModel;
import co.classplus.app.data.model.bundlerecommendation.GatewaysPayloadResponse;
import co.classplus.app.data.model.bundlerecommendation.SignedPayloadResponse;
import co.classplus.app.data.model.chat.CreateGroupResponse;
import co.classplus.app.data.model.chat.ParticipantsListResponse;
import co.classplus.app.data.model.gradingSetting.GradesResponse;
import co.classplus.app.data.model.login_signup_otp.OrgDetailsResponse;
import co.classplus.app.data.model.splash.OrgSettingsResponse;
import co.classplus.app.data.model.videostore.content.BatchContentResponse;
import co.classplus.app.data.model.videostore.overview.BatchTabResponse;
import co.classplus.app.data.model.videostore.overview.BatchTabsOrderResponse;
import co.classplus.app.data.model.videostore.overview.CouponMutationModel;
import co.classplus.app.data.model.videostore.overview.CourseCouponsModel;
import co.classplus.app.data.model.videostore.overview.CourseListResponseModel;
import co.classplus.app.data.model.videostore.overview.GetOverviewModel;
import co.classplus.app.data.model.videostore.overview.LikeResponseModel;
import co.classplus.app.data.model.videostore.overview.LiveSessionResponseModel;
import co.classplus.app.data.model.videostore.overview.MaxDiscountModel;
import co.classplus.app.data.model.videostore.overview.PublishUnpublishResponse;
import co.classplus.app.data.model.videostore.overview.SubscribeCartResponseModel;
import co.classplus.app.data.model.videostore.overview.UpcomingLiveResponseModel;
import co.classplus.app.data.model.wellenia.ActionCarousel.ActionCarouselBaseResponseModel;
import co.classplus.app.data.model.wellenia.CarouselCardsWithText.CarouselCardsWithTextBaseResponseModel;
import co.classplus.app.data.model.wellenia.CarouselEvents.CarouselEventsBaseResponseModel;
import co.classplus.app.data.model.wellenia.CarouselFeaturedCard.CarouselFeaturedCardBaseResponseModel;
import co.classplus.app.data.model.wellenia.ContentCarousel.ContentCarouselBaseResponseModel;
import co.classplus.app.data.model.wellenia.Continue.ContinueBaseResponseModel;
import co.classplus.app.data.model.wellenia.CourseListingCard.CourseListingCardBaseResponseModel;
import co.classplus.app.data.model.wellenia.EmptyResource.EmptyResourceBaseResponseModel;
import co.classplus.app.data.model.wellenia.Feedback.FeedbackBaseResponseModel;
import co.classplus.app.data.model.wellenia.Fixed.FixedBaseResponseModel;
import co.classplus.app.data.model.wellenia.FocusContent.FocusContentBaseResponseModel;
import co.classplus.app.data.model.wellenia.Info.InfoBaseResponseModel;
import co.classplus.app.data.model.wellenia.ListingWithoutFilter.ListingWithoutFilterBaseResponseModel;
import co.classplus.app.data.model.wellenia.PaymentCarousel.PaymentCarouselBaseResponseModel;
import co.classplus.app.data.model.wellenia.ShareCard.ShareCardBaseResponseModel;
import co.classplus.app.data.model.wellenia.StaggeredText.StaggeredTextBaseResponseModel;
import co.classplus.app.data.model.wellenia.StatsCard.StatsCardBaseResponseModel;
import co.classplus.app.data.model.wellenia.TextList.TextListBaseResponseModel;
import co.classplus.app.data.model.wellenia.cards.FetchCardsResponseModel;
import co.classplus.app.data.model.wellenia.carouselFeaturedNew.CarouselCardNewResponse;
import co.classplus.app.data.model.wellenia.coursefeedback.CourseFeedbackBaseResponseModel;
import co.classplus.app.data.model.wellenia.ezcred.EzCredCardResposeModel;
import co.classplus.app.data.model.wellenia.gamesListing.GamesCardResposeModel;
import co.classplus.app.data.model.wellenia.inlineVideo.InlineVideoResponseModel;
import co.classplus.app.data.model.wellenia.kycVideos.KycVideoCardResposeModel;
import co.classplus.app.data.model.wellenia.liveClasses.LiveClassesMainResponseModel;
import co.classplus.app.data.model.wellenia.liveClasses.LiveClassesNewResponseModel;
import co.classplus.app.data.model.wellenia.onboarding.OnboardingProcessModel;
import co.classplus.app.data.model.wellenia.purchaseCourse.PurchaseCourseResponseModel;
import co.classplus.app.data.model.wellenia.revampModels.DynamicCardCommonResponseModel;
import co.classplus.app.data.model.wellenia.revampModels.DynamicScheduleCardResponseModel;
import co.classplus.app.data.model.wellenia.revampModels.ItemYourScheduleCardResponseModel;
import co.classplus.app.data.model.wellenia.safetynet.SafetyNetBaseResponseModel;
import co.classplus.app.data.model.wellenia.statsTilesCards.StatsTilesResponseModel;
import co.classplus.app.data.model.wellenia.webview.WebViewBaseResponseModel;
import co.classplus.app.ui.tutor.couponManagement.couponModels.CouponBaseModel;
import com.google.gson.JsonObject;
import io.reactivex.Observable;

/**
 * The app's data: the backend's calls (Retrofit), the stored settings (SharedPreferences) and the
 * offline content rows (SQLite). AppDataManager implements it.
 */
public interface DataManager {
    /**
     * Value 1; AppDataManager returns it from getUserType when no user type is stored.
     */
    int USER_TYPE_STUDENT = 1;
    /**
     * Value 2. Nothing limits getUserType to 1 or 2, since it returns whatever int was stored.
     */
    int USER_TYPE_TUTOR = 2;
    /**
     * Value -1, which AppDataManager's getStudentId returns before a student id is stored.
     */
    int NO_STUDENT = -1;

    /**
     * Null when no token is stored. The token parameters of the network calls below are separate
     * arguments that callers fill in.
     */
    String getAccessToken();

    int getUserType();

    int getStudentId();

    int getLoginMode();

    Observable<BaseResponseModel> postSubCategories(String token, String categoryId, JsonObject body);

    /**
     * getHomeCards and getScheduleItems take only a params object, with no token and no cache key.
     */
    Observable<FetchCardsResponseModel> getHomeCards(JsonObject params);

    Observable<ItemYourScheduleCardResponseModel> getScheduleItems(JsonObject params);

    /**
     * Takes a cacheKey like the card calls below. verifyIntegrity instead takes a token and a
     * verdict body.
     */
    Observable<SafetyNetBaseResponseModel> getSafetyNetConfig(JsonObject params, String cacheKey);

    Observable<BaseResponseModel> verifyIntegrity(String token, JsonObject verdict);

    /* The home cards' content, each kind by the cache key of its card. */
    Observable<TextListBaseResponseModel> getTextListCard(JsonObject params, String cacheKey);
    Observable<CarouselFeaturedCardBaseResponseModel> getCarouselFeaturedCard(JsonObject params, String cacheKey);
    /**
     * getShareAppCard, getSimpleCtaCard and getShareCard all decode to ShareCardBaseResponseModel,
     * so a change to that model affects all three cards.
     */
    Observable<ShareCardBaseResponseModel> getShareAppCard(JsonObject params, String cacheKey);
    Observable<EzCredCardResposeModel> getEzCreditCard(JsonObject params, String cacheKey);
    Observable<WebViewBaseResponseModel> getWebViewCard(JsonObject params, String cacheKey);
    Observable<GamesCardResposeModel> getGamesCard(JsonObject params, String cacheKey);
    Observable<ShareCardBaseResponseModel> getSimpleCtaCard(JsonObject params, String cacheKey);
    Observable<KycVideoCardResposeModel> getListingVideosCard(JsonObject params, String cacheKey);
    Observable<ShareCardBaseResponseModel> getShareCard(JsonObject params, String cacheKey);
    Observable<EmptyResourceBaseResponseModel> getEmptyResourceCard(JsonObject params, String cacheKey);
    Observable<StatsTilesResponseModel> getStatsTilesCard(JsonObject params, String cacheKey);
    Observable<OnboardingProcessModel> getOnboardingCard(JsonObject params, String cacheKey);
    Observable<CarouselEventsBaseResponseModel> getCarouselEventsCard(JsonObject params, String cacheKey);
    Observable<InfoBaseResponseModel> getInfoCard(JsonObject params, String cacheKey);
    Observable<StaggeredTextBaseResponseModel> getStaggeredTextCard(JsonObject params, String cacheKey);
    Observable<LiveClassesNewResponseModel> getLiveClassesNewCard(JsonObject params, String cacheKey);
    Observable<DynamicScheduleCardResponseModel> getMyScheduleCard(JsonObject params, String cacheKey);
    Observable<PaymentCarouselBaseResponseModel> getPaymentCarouselCard(JsonObject params, String cacheKey);
    Observable<StatsCardBaseResponseModel> getStatsCard(JsonObject params, String cacheKey);
    Observable<ActionCarouselBaseResponseModel> getActionCarouselCard(JsonObject params, String cacheKey);
    Observable<ContentCarouselBaseResponseModel> getContentCarouselCard(JsonObject params, String cacheKey);
    Observable<InlineVideoResponseModel> getInlineVideoCard(JsonObject params, String cacheKey);
    Observable<CarouselCardNewResponse> getCarouselCardNew(JsonObject params, String cacheKey);
    Observable<CourseListingCardBaseResponseModel> getCourseListingCard(JsonObject params, String cacheKey);
    Observable<LiveClassesMainResponseModel> getLiveClassesCard(JsonObject params, String cacheKey);
    Observable<CourseFeedbackBaseResponseModel> getCourseFeedbackCard(JsonObject params, String cacheKey);
    Observable<FeedbackBaseResponseModel> getFeedbackCard(JsonObject params, String cacheKey);
    Observable<PurchaseCourseResponseModel> getPurchaseCourseCard(JsonObject params, String cacheKey);
    Observable<ListingWithoutFilterBaseResponseModel> getListingWithoutFilterCard(JsonObject params, String cacheKey);
    Observable<FixedBaseResponseModel> getFixedCard(JsonObject params, String cacheKey);
    Observable<ContinueBaseResponseModel> getContinueCard(JsonObject params, String cacheKey);
    Observable<FocusContentBaseResponseModel> getFocusContentCard(JsonObject params, String cacheKey);
    Observable<CarouselCardsWithTextBaseResponseModel> getCarouselCardsWithText(JsonObject params, String cacheKey);
    Observable<DynamicCardCommonResponseModel> getCommonCard(JsonObject params, String cacheKey);

    /**
     * Synchronous and offline. AppDataManager builds the list from string array resources and the
     * default state from preferences, so no token is needed.
     */
    GetOverviewModel.States getStates();

    /**
     * courseId is a primitive int, while courseBundleId and isBundlingCourse are boxed and may be
     * null.
     */
    Observable<GetOverviewModel> getCourseOverview(String token, int courseId, boolean toStoreEvent, Integer courseBundleId, Boolean isBundlingCourse);

    Observable<JsonObject> postAddToLibrary(String token, JsonObject body);

    /**
     * Sent without a token. The result decodes as CourseCouponsModel, the type
     * OnlinePurchaseView.showCoupons receives.
     */
    Observable<CourseCouponsModel> graphQl(JsonObject body);

    /**
     * runMutation and getMaxDiscountCoupon also send only a body, with no token argument.
     */
    Observable<CouponMutationModel> runMutation(JsonObject body);

    Observable<MaxDiscountModel> getMaxDiscountCoupon(JsonObject body);

    Observable<LikeResponseModel> postLike(String token, JsonObject body);

    /**
     * isExpired is boxed and may be null, while limit and offset are required ints.
     */
    Observable<UpcomingLiveResponseModel> getUpcomingLive(String token, int courseId, Integer isExpired, int limit, int offset);

    Observable<JsonObject> postContentAccessLog(String token, JsonObject body);

    Observable<LiveSessionResponseModel> getAgoraSession(String token, JsonObject body);

    Observable<LiveSessionResponseModel> getLiveSession(String token, JsonObject body);

    /**
     * Takes a whole url string instead of an id.
     */
    Observable<CourseListResponseModel> getCourseListByUrl(String token, String url);

    /**
     * Zero-based position in the tracked coupon list, or -1 when the id was never tracked.
     */
    int getCouponPosition(String id);

    /**
     * Tracking the same id twice has no effect in AppDataManager, so the positions
     * getCouponPosition reports stay stable.
     */
    void trackCoupon(String id);

    /**
     * getCart and getCartForPayment both return CartResponseModel from a token and a JSON body;
     * the caller decides what the body holds.
     */
    Observable<CartResponseModel> getCart(String token, JsonObject body);

    Observable<CartResponseModel> getCartForPayment(String token, JsonObject body);

    /**
     * Like the cart requests, the signed payload request takes its inputs as a JSON body.
     */
    Observable<SignedPayloadResponse> getSignedPayload(String token, JsonObject body);

    /**
     * The one gateway lookup: an optional Integer id and a state string, both passed through as
     * they are.
     */
    Observable<GatewaysPayloadResponse> getGateways(String token, Integer courseId, String state);

    /**
     * publishUnpublishCourse returns a PublishUnpublishResponse, while publishCourse, markFeatured
     * and deleteCourse return the base response model.
     */
    Observable<PublishUnpublishResponse> publishUnpublishCourse(String token, JsonObject body);

    Observable<BaseResponseModel> publishCourse(String token, JsonObject body);

    Observable<BaseResponseModel> markFeatured(String token, JsonObject body);

    Observable<BaseResponseModel> deleteCourse(String token, int courseId);

    Observable<BaseResponseModel> updateSharedPermissions(String token, int courseId, JsonObject body);

    Observable<BatchTabResponse> getBatchTab(String token, int courseId);

    Observable<BatchTabsOrderResponse> getBatchTabsOrder(String token, String batchCode);

    /**
     * Overwrites the stored default state that getStates reports. In AppDataManager the name is a
     * non-null Kotlin String, so passing null throws at the call, while a null key is accepted.
     */
    void updateSelectedState(String selectedStateKey, String selectedStateName);

    Observable<CreateGroupResponse> createGroup(String token, JsonObject body);

    Observable<ParticipantsListResponse> getParticipantsList(String token, String conversationId, String query, int limit, int offset);

    /**
     * These three return a raw JsonObject, so callers read its fields by name rather than through
     * a model class.
     */
    Observable<JsonObject> updateConversation(String token, JsonObject body);

    Observable<JsonObject> removeParticipants(String token, JsonObject body);

    Observable<JsonObject> updateParticipant(String token, JsonObject body);

    Observable<CouponBaseModel> getCouponDetails(JsonObject body);

    Observable<BaseBundleModel> getBundleRecommendation(String token, String bundleId);

    /** Confirms a cart order with its payment transaction. */
    Observable<SubscribeCartResponseModel> subscribeCart(String token, JsonObject body);

    /**
     * Arguments run token, offset, batchId, while getBatchFaculties takes batchId first, as a
     * String, and then offset.
     */
    Observable<NameIdModel> getBatchSubjects(String token, int offset, int batchId);

    Observable<NameIdModel> getBatchFaculties(String token, String batchId, int offset);

    Observable<BaseResponseModel> addClass(String token, JsonObject body);

    Observable<BaseResponseModel> updateClass(String token, JsonObject body);

    Observable<GradesResponse> getGrades(String token);

    Observable<BaseResponseModel> updateGrades(String token, JsonObject body);

    Observable<OrgDetailsResponse> getOrgDetails(String token);

    /**
     * Returns an untyped JsonObject, unlike getOrgDetails.
     */
    Observable<JsonObject> getUserDetails(String token);

    /**
     * Takes no token, only the country code, time zone, device type and org code.
     */
    Observable<OrgSettingsResponse> getOrgSettings(String countryCode, String timeZone, int deviceType, String orgCode);

    /**
     * In AppDataManager the three save methods write to preferences with apply and return before
     * the disk write ends.
     */
    void saveDateTimeStamp(long dateTimeStamp);

    void saveTimeFormat(String timeFormat);

    /**
     * Stored as one Gson JSON string, so fields added to OrgSettingsResponse are saved with no key
     * changes.
     */
    void saveOrgSettings(OrgSettingsResponse orgSettings);

    /**
     * folderId, courseId and isFreeContent are boxed and may be null. limit and offset are
     * required, and state is a String.
     */
    Observable<BatchContentResponse> getBatchContent(
            String token, Integer folderId, int limit, int offset, String state, Integer courseId, Integer isFreeContent);

    Observable<JsonObject> postCourseEvent(String token, int courseId, JsonObject body);

    /**
     * The offline content methods are synchronous and reach SQLite through the helper, so a caller
     * on the main thread waits until they return.
     */
    void saveOfflineContentItem(OfflineContentItem item);

    int getOfflineContentStatus(String contentId);

    /**
     * Removes by content id, the same key getOfflineContentStatus reads.
     */
    void deleteOfflineContent(String contentId);
}
