/*
 * Declares the presenter calls the home screen makes to get its data; results go back through
 * WelleNiaView. fetchCards loads the list of cards; each card is then fetched on its own, by a
 * typed method or by fetchCommonCard with a card type. Card fetches take the card's position, the
 * same Int slot that WelleNiaView's load callbacks and hideCard take. fetchScheduleItems is the
 * one call that returns its result through a caller-supplied lambda.
 */
package app.wellenia.presenter

import app.base.MvpView
import co.classplus.app.data.model.common.deeplink.DeeplinkModel
import co.classplus.app.data.model.wellenia.courseIn.SubCategoryModel
import co.classplus.app.data.model.wellenia.revampModels.ItemYourScheduleCardResponseModel

/** The home screen's presenter: which cards to show, each card's content, schedule items, categories. */
interface WelleNiaContract<V> : MvpView<V> {
    /**
     * Returns the user type as a bare Int; no enum here bounds its values.
     */
    fun getUserType(): Int

    /**
     * Both models may be null. The matching callback, WelleNiaView.onSubCategoriesUpdated, takes
     * no arguments, so the view gets only a signal back, not data.
     */
    fun updateSubCategories(deeplinkModel: DeeplinkModel?, subCategoryModel: SubCategoryModel?, position: Int)

    /**
     * Unlike the card fetches, this query is non-null. The list comes back through
     * WelleNiaView.onCardsFetched.
     */
    fun fetchCards(query: String)

    /**
     * No WelleNiaView callback takes this result. ClassplusApplication has a public SafetyNetData
     * field, safetyNetResponse, described as this config.
     */
    fun fetchSafetyNetConfig(query: String?, cacheKey: String?)

    /**
     * The result goes to the given callback rather than to the view, so the caller decides where
     * the schedule items end up.
     */
    fun fetchScheduleItems(query: String, callback: (ItemYourScheduleCardResponseModel) -> Unit)

    /**
     * The only card fetch that names its card type as a parameter. Its view callback,
     * onCommonCardLoaded, receives a DynamicCardCommonDataModel.
     */
    fun fetchCommonCard(cardType: String?, query: String?, position: Int, cacheKey: String?)

    /**
     * Every typed fetch below takes the same query, position and cacheKey as fetchCommonCard,
     * without the type, and any of them may be null.
     */
    fun fetchTextListCard(query: String?, position: Int, cacheKey: String?)
    fun fetchCarouselFeaturedCard(query: String?, position: Int, cacheKey: String?)
    fun fetchShareAppCard(query: String?, position: Int, cacheKey: String?)
    fun fetchEzCreditCard(query: String?, position: Int, cacheKey: String?)
    fun fetchWebViewCard(query: String?, position: Int, cacheKey: String?)
    fun fetchGamesCard(query: String?, position: Int, cacheKey: String?)
    fun fetchSimpleCtaCard(query: String?, position: Int, cacheKey: String?)
    fun fetchListingVideosCard(query: String?, position: Int, cacheKey: String?)
    fun fetchShareCard(query: String?, position: Int, cacheKey: String?)
    fun fetchEmptyResourceCard(query: String?, position: Int, cacheKey: String?)
    fun fetchStatsTilesCard(query: String?, position: Int, cacheKey: String?)
    fun fetchOnboardingCard(query: String?, position: Int, cacheKey: String?)
    fun fetchCarouselEventsCard(query: String?, position: Int, cacheKey: String?)
    fun fetchInfoCard(query: String?, position: Int, cacheKey: String?)
    fun fetchStaggeredTextCard(query: String?, position: Int, cacheKey: String?)
    fun fetchLiveClassesNewCard(query: String?, position: Int, cacheKey: String?)
    fun fetchMyScheduleCard(query: String?, position: Int, cacheKey: String?)
    fun fetchPaymentCarouselCard(query: String?, position: Int, cacheKey: String?)
    fun fetchStatsCard(query: String?, position: Int, cacheKey: String?)
    fun fetchActionCarouselCard(query: String?, position: Int, cacheKey: String?)
    fun fetchContentCarouselCard(query: String?, position: Int, cacheKey: String?)
    fun fetchInlineVideoCard(query: String?, position: Int, cacheKey: String?)
    fun fetchCarouselCardNew(query: String?, position: Int, cacheKey: String?)
    fun fetchCourseListingCard(query: String?, position: Int, cacheKey: String?)
    fun fetchLiveClassesCard(query: String?, position: Int, cacheKey: String?)
    fun fetchCourseFeedbackCard(query: String?, position: Int, cacheKey: String?)
    fun fetchFeedbackCard(query: String?, position: Int, cacheKey: String?)
    fun fetchPurchaseCourseCard(query: String?, position: Int, cacheKey: String?)
    fun fetchListingWithoutFilterCard(query: String?, position: Int, cacheKey: String?)
    fun fetchFixedCard(query: String?, position: Int, cacheKey: String?)
    fun fetchContinueCard(query: String?, position: Int, cacheKey: String?)
    fun fetchFocusContentCard(query: String?, position: Int, cacheKey: String?)
    fun fetchCarouselCardsWithText(query: String?, position: Int, cacheKey: String?)
}
