package app.data;

import io.reactivex.Observable;

/**
 * The app's data: the backend's calls (Retrofit), the stored settings (SharedPreferences) and the
 * offline content rows (SQLite). AppDataManager implements it.
 */
public interface DataManager {
    int USER_TYPE_STUDENT = 1;
    int USER_TYPE_TUTOR = 2;
    int NO_STUDENT = -1;

    // region core
    String getAccessToken();

    int getUserType();

    int getStudentId();

    int getLoginMode();
    // endregion core

    // region home
    Observable<co.classplus.app.data.model.base.BaseResponseModel> postSubCategories(String token, String paramOne, com.google.gson.JsonObject body);

    Observable<co.classplus.app.data.model.wellenia.cards.FetchCardsResponseModel> getHomeCards(com.google.gson.JsonObject params);

    Observable<co.classplus.app.data.model.wellenia.revampModels.ItemYourScheduleCardResponseModel> getScheduleItems(com.google.gson.JsonObject params);

    Observable<co.classplus.app.data.model.wellenia.safetynet.SafetyNetBaseResponseModel> getSafetyNetConfig(com.google.gson.JsonObject params, String cacheKey);

    Observable<co.classplus.app.data.model.base.BaseResponseModel> verifyIntegrity(String token, com.google.gson.JsonObject verdict);

    /* The home cards' content, each kind by the cache key of its card. */
    Observable<co.classplus.app.data.model.wellenia.TextList.TextListBaseResponseModel> getTextListCard(com.google.gson.JsonObject params, String cacheKey);
    Observable<co.classplus.app.data.model.wellenia.CarouselFeaturedCard.CarouselFeaturedCardBaseResponseModel> getCarouselFeaturedCard(com.google.gson.JsonObject params, String cacheKey);
    Observable<co.classplus.app.data.model.wellenia.ShareCard.ShareCardBaseResponseModel> getShareAppCard(com.google.gson.JsonObject params, String cacheKey);
    Observable<co.classplus.app.data.model.wellenia.ezcred.EzCredCardResposeModel> getEzCreditCard(com.google.gson.JsonObject params, String cacheKey);
    Observable<co.classplus.app.data.model.wellenia.webview.WebViewBaseResponseModel> getWebViewCard(com.google.gson.JsonObject params, String cacheKey);
    Observable<co.classplus.app.data.model.wellenia.gamesListing.GamesCardResposeModel> getGamesCard(com.google.gson.JsonObject params, String cacheKey);
    Observable<co.classplus.app.data.model.wellenia.ShareCard.ShareCardBaseResponseModel> getSimpleCtaCard(com.google.gson.JsonObject params, String cacheKey);
    Observable<co.classplus.app.data.model.wellenia.kycVideos.KycVideoCardResposeModel> getListingVideosCard(com.google.gson.JsonObject params, String cacheKey);
    Observable<co.classplus.app.data.model.wellenia.ShareCard.ShareCardBaseResponseModel> getShareCard(com.google.gson.JsonObject params, String cacheKey);
    Observable<co.classplus.app.data.model.wellenia.EmptyResource.EmptyResourceBaseResponseModel> getEmptyResourceCard(com.google.gson.JsonObject params, String cacheKey);
    Observable<co.classplus.app.data.model.wellenia.statsTilesCards.StatsTilesResponseModel> getStatsTilesCard(com.google.gson.JsonObject params, String cacheKey);
    Observable<co.classplus.app.data.model.wellenia.onboarding.OnboardingProcessModel> getOnboardingCard(com.google.gson.JsonObject params, String cacheKey);
    Observable<co.classplus.app.data.model.wellenia.CarouselEvents.CarouselEventsBaseResponseModel> getCarouselEventsCard(com.google.gson.JsonObject params, String cacheKey);
    Observable<co.classplus.app.data.model.wellenia.Info.InfoBaseResponseModel> getInfoCard(com.google.gson.JsonObject params, String cacheKey);
    Observable<co.classplus.app.data.model.wellenia.StaggeredText.StaggeredTextBaseResponseModel> getStaggeredTextCard(com.google.gson.JsonObject params, String cacheKey);
    Observable<co.classplus.app.data.model.wellenia.liveClasses.LiveClassesNewResponseModel> getLiveClassesNewCard(com.google.gson.JsonObject params, String cacheKey);
    Observable<co.classplus.app.data.model.wellenia.revampModels.DynamicScheduleCardResponseModel> getMyScheduleCard(com.google.gson.JsonObject params, String cacheKey);
    Observable<co.classplus.app.data.model.wellenia.PaymentCarousel.PaymentCarouselBaseResponseModel> getPaymentCarouselCard(com.google.gson.JsonObject params, String cacheKey);
    Observable<co.classplus.app.data.model.wellenia.StatsCard.StatsCardBaseResponseModel> getStatsCard(com.google.gson.JsonObject params, String cacheKey);
    Observable<co.classplus.app.data.model.wellenia.ActionCarousel.ActionCarouselBaseResponseModel> getActionCarouselCard(com.google.gson.JsonObject params, String cacheKey);
    Observable<co.classplus.app.data.model.wellenia.ContentCarousel.ContentCarouselBaseResponseModel> getContentCarouselCard(com.google.gson.JsonObject params, String cacheKey);
    Observable<co.classplus.app.data.model.wellenia.inlineVideo.InlineVideoResponseModel> getInlineVideoCard(com.google.gson.JsonObject params, String cacheKey);
    Observable<co.classplus.app.data.model.wellenia.carouselFeaturedNew.CarouselCardNewResponse> getCarouselCardNew(com.google.gson.JsonObject params, String cacheKey);
    Observable<co.classplus.app.data.model.wellenia.CourseListingCard.CourseListingCardBaseResponseModel> getCourseListingCard(com.google.gson.JsonObject params, String cacheKey);
    Observable<co.classplus.app.data.model.wellenia.liveClasses.LiveClassesMainResponseModel> getLiveClassesCard(com.google.gson.JsonObject params, String cacheKey);
    Observable<co.classplus.app.data.model.wellenia.coursefeedback.CourseFeedbackBaseResponseModel> getCourseFeedbackCard(com.google.gson.JsonObject params, String cacheKey);
    Observable<co.classplus.app.data.model.wellenia.Feedback.FeedbackBaseResponseModel> getFeedbackCard(com.google.gson.JsonObject params, String cacheKey);
    Observable<co.classplus.app.data.model.wellenia.purchaseCourse.PurchaseCourseResponseModel> getPurchaseCourseCard(com.google.gson.JsonObject params, String cacheKey);
    Observable<co.classplus.app.data.model.wellenia.ListingWithoutFilter.ListingWithoutFilterBaseResponseModel> getListingWithoutFilterCard(com.google.gson.JsonObject params, String cacheKey);
    Observable<co.classplus.app.data.model.wellenia.Fixed.FixedBaseResponseModel> getFixedCard(com.google.gson.JsonObject params, String cacheKey);
    Observable<co.classplus.app.data.model.wellenia.Continue.ContinueBaseResponseModel> getContinueCard(com.google.gson.JsonObject params, String cacheKey);
    Observable<co.classplus.app.data.model.wellenia.FocusContent.FocusContentBaseResponseModel> getFocusContentCard(com.google.gson.JsonObject params, String cacheKey);
    Observable<co.classplus.app.data.model.wellenia.CarouselCardsWithText.CarouselCardsWithTextBaseResponseModel> getCarouselCardsWithText(com.google.gson.JsonObject params, String cacheKey);
    Observable<co.classplus.app.data.model.wellenia.revampModels.DynamicCardCommonResponseModel> getCommonCard(com.google.gson.JsonObject params, String cacheKey);
    // endregion home

    // region course
    co.classplus.app.data.model.videostore.overview.GetOverviewModel.States getStates();

    Observable<co.classplus.app.data.model.videostore.overview.GetOverviewModel> getCourseOverview(String token, int courseId, boolean toStoreEvent, Integer courseBundleId);

    Observable<com.google.gson.JsonObject> postAddToLibrary(String token, com.google.gson.JsonObject body);

    Observable<co.classplus.app.data.model.videostore.overview.CourseCouponsModel> graphQl(com.google.gson.JsonObject body);

    Observable<co.classplus.app.data.model.videostore.overview.CouponMutationModel> runMutation(com.google.gson.JsonObject body);

    Observable<co.classplus.app.data.model.videostore.overview.MaxDiscountModel> getMaxDiscountCoupon(com.google.gson.JsonObject body);

    Observable<co.classplus.app.data.model.videostore.overview.LikeResponseModel> postLike(String token, com.google.gson.JsonObject body);

    Observable<co.classplus.app.data.model.videostore.overview.UpcomingLiveResponseModel> getUpcomingLive(String token, int courseId, Integer isExpired, int limit, int offset);

    Observable<com.google.gson.JsonObject> postContentAccessLog(String token, com.google.gson.JsonObject body);

    Observable<co.classplus.app.data.model.videostore.overview.LiveSessionResponseModel> getAgoraSession(String token, com.google.gson.JsonObject body);

    Observable<co.classplus.app.data.model.videostore.overview.LiveSessionResponseModel> getLiveSession(String token, com.google.gson.JsonObject body);

    Observable<co.classplus.app.data.model.videostore.overview.CourseListResponseModel> getCourseListByUrl(String token, String url);

    int getCouponPosition(String id);

    void trackCoupon(String id);
    // endregion course

    // region online
    Observable<co.classplus.app.data.model.bundlerecommendation.CartResponseModel> getCart(String token, com.google.gson.JsonObject body);

    Observable<co.classplus.app.data.model.bundlerecommendation.CartResponseModel> getCartForPayment(String token, com.google.gson.JsonObject body);

    Observable<co.classplus.app.data.model.bundlerecommendation.SignedPayloadResponse> getSignedPayload(String token, com.google.gson.JsonObject body);

    Observable<co.classplus.app.data.model.bundlerecommendation.GatewaysPayloadResponse> getGateways(String token, Integer courseId, String state);

    Observable<co.classplus.app.data.model.videostore.overview.PublishUnpublishResponse> publishUnpublishCourse(String token, com.google.gson.JsonObject body);

    Observable<co.classplus.app.data.model.base.BaseResponseModel> publishCourse(String token, com.google.gson.JsonObject body);

    Observable<co.classplus.app.data.model.base.BaseResponseModel> markFeatured(String token, com.google.gson.JsonObject body);

    Observable<co.classplus.app.data.model.base.BaseResponseModel> deleteCourse(String token, int courseId);

    Observable<co.classplus.app.data.model.base.BaseResponseModel> updateSharedPermissions(String token, int courseId, com.google.gson.JsonObject body);

    Observable<co.classplus.app.data.model.videostore.overview.BatchTabResponse> getBatchTab(String token, int courseId);

    Observable<co.classplus.app.data.model.videostore.overview.BatchTabsOrderResponse> getBatchTabsOrder(String token, String batchCode);

    void updateSelectedState(String selectedStateKey, String selectedStateName);
    // endregion online

    // region chatbundle
    Observable<co.classplus.app.data.model.chat.CreateGroupResponse> createGroup(String token, com.google.gson.JsonObject body);

    Observable<co.classplus.app.data.model.chat.ParticipantsListResponse> getParticipantsList(String token, String conversationId, String query, int limit, int offset);

    Observable<com.google.gson.JsonObject> updateConversation(String token, com.google.gson.JsonObject body);

    Observable<com.google.gson.JsonObject> removeParticipants(String token, com.google.gson.JsonObject body);

    Observable<com.google.gson.JsonObject> updateParticipant(String token, com.google.gson.JsonObject body);

    Observable<co.classplus.app.ui.tutor.couponManagement.couponModels.CouponBaseModel> getCouponDetails(com.google.gson.JsonObject body);

    Observable<co.classplus.app.data.model.bundlerecommendation.BaseBundleModel> getBundleRecommendation(String token, String bundleId);

    /** Confirms a cart order with its payment transaction. */
    Observable<co.classplus.app.data.model.videostore.overview.SubscribeCartResponseModel> subscribeCart(String token, com.google.gson.JsonObject body);
    // endregion chatbundle

    // region timingorg
    Observable<co.classplus.app.data.model.base.NameIdModel> getBatchSubjects(String token, int offset, int batchId);

    Observable<co.classplus.app.data.model.base.NameIdModel> getBatchFaculties(String token, String batchId, int offset);

    Observable<co.classplus.app.data.model.base.BaseResponseModel> addClass(String token, com.google.gson.JsonObject body);

    Observable<co.classplus.app.data.model.base.BaseResponseModel> updateClass(String token, com.google.gson.JsonObject body);

    Observable<co.classplus.app.data.model.gradingSetting.GradesResponse> getGrades(String token);

    Observable<co.classplus.app.data.model.base.BaseResponseModel> updateGrades(String token, com.google.gson.JsonObject body);

    Observable<co.classplus.app.data.model.login_signup_otp.OrgDetailsResponse> getOrgDetails(String token);

    Observable<com.google.gson.JsonObject> getUserDetails(String token);

    Observable<co.classplus.app.data.model.splash.OrgSettingsResponse> getOrgSettings(String countryCode, String timeZone, int deviceType, String orgCode);

    void saveDateTimeStamp(long dateTimeStamp);

    void saveTimeFormat(String timeFormat);

    void saveOrgSettings(co.classplus.app.data.model.splash.OrgSettingsResponse orgSettings);
    // endregion timingorg

    // region content
    Observable<co.classplus.app.data.model.videostore.content.BatchContentResponse> getBatchContent(
            String token, Integer folderId, int limit, int offset, String state, Integer courseId, Integer isFreeContent);

    Observable<com.google.gson.JsonObject> postCourseEvent(String token, int courseId, com.google.gson.JsonObject body);

    void saveOfflineContentItem(app.data.database.model.OfflineContentItem item);

    int getOfflineContentStatus(String contentId);

    void deleteOfflineContent(String contentId);
    // endregion content
}
