/*
 * Receives the home screen's data from the presenter, one card slot at a time. onCardsFetched
 * delivers the card list. After that, each slot is either filled by one card-specific load
 * callback or removed with hideCard. Five load callbacks take their own model types. The rest all
 * take CardDataModel, so the method that is called, not the data type, tells the view which kind
 * of card arrived.
 */
package app.wellenia.presenter

import app.base.MvpView2
import co.classplus.app.data.model.wellenia.CardDataModel
import co.classplus.app.data.model.wellenia.cards.HomeCardModel
import co.classplus.app.data.model.wellenia.liveClasses.LiveClassesModelNew
import co.classplus.app.data.model.wellenia.purchaseCourse.PurchaseCourseDataModel
import co.classplus.app.data.model.wellenia.revampModels.DynamicCardCommonDataModel
import co.classplus.app.data.model.wellenia.revampModels.DynamicMyScheduleCardDataModel
import co.classplus.app.data.model.wellenia.statsTilesCards.StatsTilesData

/** The home screen: one slot per card, each filled with its content or hidden. */
interface WelleNiaView : MvpView2 {
    /**
     * Both parameters are nullable. The list may be absent, and isFromRenderedData has three
     * states: true, false and null.
     */
    fun onCardsFetched(cards: ArrayList<HomeCardModel>?, isFromRenderedData: Boolean?)

    /**
     * Takes the same position that the card fetches and load callbacks carry, with no data.
     */
    fun hideCard(position: Int)

    fun hideProgressDialog()

    /**
     * Carries no data. The view must read whatever changed from state it already holds.
     */
    fun onSubCategoriesUpdated()

    /**
     * Every load callback has this shape. position is the slot the card was fetched for, and
     * newPosition is an optional second Int that may be null.
     */
    fun onCommonCardLoaded(data: DynamicCardCommonDataModel, position: Int, newPosition: Int?)
    fun onLiveClassesNewLoaded(data: LiveClassesModelNew, position: Int, newPosition: Int?)
    fun onStatsTilesLoaded(data: StatsTilesData, position: Int, newPosition: Int?)
    fun onPurchaseCourseLoaded(data: PurchaseCourseDataModel, position: Int, newPosition: Int?)
    fun onMyScheduleLoaded(data: DynamicMyScheduleCardDataModel, position: Int, newPosition: Int?)
    /**
     * From here on, every callback passes the same CardDataModel type. Mixing up two of these
     * would still compile, so match each one to its card kind by name.
     */
    fun onContentCarouselLoaded(data: CardDataModel, position: Int, newPosition: Int?)
    fun onContinueLoaded(data: CardDataModel, position: Int, newPosition: Int?)
    fun onInfoLoaded(data: CardDataModel, position: Int, newPosition: Int?)
    fun onActionCarouselLoaded(data: CardDataModel, position: Int, newPosition: Int?)
    fun onPaymentCarouselLoaded(data: CardDataModel, position: Int, newPosition: Int?)
    fun onStatsLoaded(data: CardDataModel, position: Int, newPosition: Int?)
    fun onCarouselFeaturedLoaded(data: CardDataModel, position: Int, newPosition: Int?)
    fun onStaggeredTextLoaded(data: CardDataModel, position: Int, newPosition: Int?)
    fun onLiveClassesLoaded(data: CardDataModel, position: Int, newPosition: Int?)
    fun onEmptyResourceLoaded(data: CardDataModel, position: Int, newPosition: Int?)
    fun onWebViewLoaded(data: CardDataModel, position: Int, newPosition: Int?)
    fun onSimpleCtaLoaded(data: CardDataModel, position: Int, newPosition: Int?)
    fun onListingVideosLoaded(data: CardDataModel, position: Int, newPosition: Int?)
    fun onShareAppLoaded(data: CardDataModel, position: Int, newPosition: Int?)
    fun onGamesLoaded(data: CardDataModel, position: Int, newPosition: Int?)
    fun onInlineVideoLoaded(data: CardDataModel, position: Int, newPosition: Int?)
    fun onCarouselCardNewLoaded(data: CardDataModel, position: Int, newPosition: Int?)
    fun onCourseListingLoaded(data: CardDataModel, position: Int, newPosition: Int?)
    fun onCarouselEventsLoaded(data: CardDataModel, position: Int, newPosition: Int?)
    fun onEzCreditLoaded(data: CardDataModel, position: Int, newPosition: Int?)
    fun onOnboardingLoaded(data: CardDataModel, position: Int, newPosition: Int?)
    fun onCourseFeedbackLoaded(data: CardDataModel, position: Int, newPosition: Int?)
    fun onTextListLoaded(data: CardDataModel, position: Int, newPosition: Int?)
    fun onFocusContentLoaded(data: CardDataModel, position: Int, newPosition: Int?)
    fun onListingWithoutFilterLoaded(data: CardDataModel, position: Int, newPosition: Int?)
    fun onShareLoaded(data: CardDataModel, position: Int, newPosition: Int?)
    fun onCarouselCardsWithTextLoaded(data: CardDataModel, position: Int, newPosition: Int?)
    fun onFixedLoaded(data: CardDataModel, position: Int, newPosition: Int?)
    fun onFeedbackLoaded(data: CardDataModel, position: Int, newPosition: Int?)
}
