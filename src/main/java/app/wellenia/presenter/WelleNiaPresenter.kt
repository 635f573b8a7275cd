/*
 * Loads the data for each card on a home screen and reports the outcome to a WelleNiaView.
 * fetchCards gets the card list; the view then calls one fetch method per card with a query, cache
 * key and position. Each fetch builds a JSON body with buildQueryParams, subscribes through
 * dataManager and sends the result to a private companion handler, which passes data to a view
 * callback or hides the card. Failures go to handleError with a bundle and a tag, and retryCall
 * maps each tag back to the fetch that failed. scheduleCallbacks keeps schedule-item callbacks
 * between a failure and its retry.
 */
package app.wellenia.presenter

import android.os.Bundle

import co.classplus.app.ClassplusApplication
import co.classplus.app.data.model.base.BaseResponseModel
import co.classplus.app.data.model.common.deeplink.DeeplinkModel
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
import co.classplus.app.data.model.wellenia.courseIn.SubCategoryModel
import co.classplus.app.data.model.wellenia.coursefeedback.CourseFeedbackBaseResponseModel
import co.classplus.app.data.model.wellenia.ezcred.EzCredCardResposeModel
import co.classplus.app.data.model.wellenia.gamesListing.GamesCardResposeModel
import co.classplus.app.data.model.wellenia.inlineVideo.InlineVideoResponseModel
import co.classplus.app.data.model.wellenia.kycVideos.KycVideoCardResposeModel
import co.classplus.app.data.model.wellenia.liveClasses.LiveClassesMainResponseModel
import co.classplus.app.data.model.wellenia.liveClasses.LiveClassesModelNew
import co.classplus.app.data.model.wellenia.liveClasses.LiveClassesNewResponseModel
import co.classplus.app.data.model.wellenia.onboarding.OnboardingProcessModel
import co.classplus.app.data.model.wellenia.purchaseCourse.PurchaseCourseDataModel
import co.classplus.app.data.model.wellenia.purchaseCourse.PurchaseCourseResponseModel
import co.classplus.app.data.model.wellenia.revampModels.DynamicCardCommonDataModel
import co.classplus.app.data.model.wellenia.revampModels.DynamicCardCommonResponseModel
import co.classplus.app.data.model.wellenia.revampModels.DynamicMyScheduleCardDataModel
import co.classplus.app.data.model.wellenia.revampModels.DynamicScheduleCardResponseModel
import co.classplus.app.data.model.wellenia.revampModels.ItemYourScheduleCardResponseModel
import co.classplus.app.data.model.wellenia.safetynet.SafetyNetBaseResponseModel
import co.classplus.app.data.model.wellenia.statsTilesCards.StatsTilesData
import co.classplus.app.data.model.wellenia.statsTilesCards.StatsTilesResponseModel
import co.classplus.app.data.model.wellenia.webview.WebViewBaseResponseModel
import co.classplus.app.data.network.retrofit.RetrofitException
import co.classplus.app.ui.base.BasePresenter

import app.data.DataManager
import app.utils.CardTypes
import app.utils.SafetyNetHelper
import app.utils.rx.SchedulerProvider

import com.google.gson.JsonArray
import com.google.gson.JsonObject

import io.reactivex.disposables.CompositeDisposable

import javax.inject.Inject

/**
 * Generic over the view type V, so it works with any WelleNiaView. mvpView, dataManager,
 * schedulerProvider, compositeDisposable, isViewAttached, isStudentSelected and handleError are
 * used below but not declared in this class.
 */
class WelleNiaPresenter<V : WelleNiaView>
/**
 * The three injected dependencies go straight to BasePresenter; this class keeps no fields of its
 * own for them.
 */
@Inject constructor(dataManager: DataManager, schedulerProvider: SchedulerProvider, compositeDisposable: CompositeDisposable) :
        BasePresenter<V>(dataManager, schedulerProvider, compositeDisposable), WelleNiaContract<V> {

    /**
     * The result handlers live in the companion and take the presenter as their first argument, so
     * each subscribe lambda passes this. They keep no state; the only shared state is the
     * presenter's scheduleCallbacks map.
     */
    companion object {
        /**
         * Error path of fetchCommonCard. Every other card error handler uses a fixed tag, but this
         * one uses the caller's cardType. A retry therefore goes to whichever retryCall branch
         * matches that string, and a null cardType makes retryCall return at its tag check.
         */
        private fun onCommonCardsError(
            presenter: WelleNiaPresenter<*>,
            position: Int,
            query: String?,
            cacheKey: String?,
            cardType: String?,
            throwable: Throwable
        ) {
            // A failed card is hidden rather than left empty. This step comes before the
            // attachment check that guards the rest of the handler.
            presenter.mvpView.hideCard(position)
            if (presenter.isViewAttached()) {
                presenter.mvpView.hideLoading()
                // The bundle holds QUERY, CACHE_KEY and POSITION under the same keys retryCall
                // reads, so a retry can call a fetch with the arguments that failed.
                val bundle = Bundle()
                bundle.putString("QUERY", query)
                bundle.putString("CACHE_KEY", cacheKey)
                bundle.putInt("POSITION", position)
                // as? turns any throwable that is not a RetrofitException into null instead of
                // throwing ClassCastException, so handleError still gets the bundle and tag.
                presenter.handleError(throwable as? RetrofitException, bundle, cardType)
            }
        }

        /**
         * Success path of fetchScheduleItems. It leaves card visibility and the loading state
         * alone; the caller's callback is the only consumer of the result.
         */
        private fun onScheduleItemsSuccess(
            presenter: WelleNiaPresenter<*>,
            callback: (ItemYourScheduleCardResponseModel) -> Unit,
            response: ItemYourScheduleCardResponseModel
        ) {
            // If the view has detached, the callback is never called for this response.
            if (!presenter.isViewAttached()) return
            // Status 0 marks success. onScheduleItemsError sends a fresh model with status 1, so a
            // callback can tell the two apart by this field alone.
            response.responseStatus = 0
            callback(response)
        }

        /**
         * Error path of fetchScheduleItems. While the view is attached, the callback is still
         * called, with an empty model, so the caller hears back once per request whether it
         * succeeded or failed.
         */
        private fun onScheduleItemsError(
            presenter: WelleNiaPresenter<*>,
            callback: (ItemYourScheduleCardResponseModel) -> Unit,
            query: String,
            throwable: Throwable
        ) {
            // When the view is detached, nothing is stored and nothing is reported, so this
            // failure has no retry.
            if (!presenter.isViewAttached()) return
            // A fresh model whose only meaningful field is responseStatus. Callers should not
            // expect items in it.
            val response = ItemYourScheduleCardResponseModel()
            response.responseStatus = 1
            callback(response)
            val bundle = Bundle()
            // The error is reported under "FETCH_SCHEDULE_ITEMS_API" with the query under
            // "FETCH_SCHEDULE_QUERY", and the callback is kept by query. A retry through retryCall
            // on this tag runs fetchScheduleItems with that query and callback.
            bundle.putString("FETCH_SCHEDULE_QUERY", query)
            // A later failure for the same query replaces the stored callback, so only the newest
            // callback for that query is retried.
            presenter.scheduleCallbacks[query] = callback
            presenter.handleError(throwable as? RetrofitException, bundle, "FETCH_SCHEDULE_ITEMS_API")
        }

        /**
         * Success path of fetchCommonCard. The card is shown only when data is non-null; a
         * response without data hides the card at position instead of drawing it empty.
         */
        private fun onCommonCardsSuccess(
            presenter: WelleNiaPresenter<*>,
            position: Int,
            response: DynamicCardCommonResponseModel
        ) {
            if (!presenter.isViewAttached()) return
            presenter.mvpView.hideLoading()
            // Copying data into a local val lets Kotlin smart-cast it to non-null. Most other
            // handlers read response.data twice and use !! on the second read.
            val cardResponse: DynamicCardCommonDataModel? = response.data
            if (cardResponse != null) {
                // Both the requested position and the response's newPosition go to the view, which
                // decides where the card goes.
                presenter.mvpView.onCommonCardLoaded(cardResponse, position, response.newPosition)
            } else presenter.mvpView.hideCard(position)
        }

        /**
         * Success path of fetchContentCarouselCard. Its error sibling reports the BANNER_CAROUSEL
         * tag.
         */
        private fun onContentCarouselSuccess(presenter: WelleNiaPresenter<*>, position: Int, response: ContentCarouselBaseResponseModel) {
            if (!presenter.isViewAttached()) return
            presenter.mvpView.hideLoading()
            // data is read twice here. The !! on the second read relies on data staying non-null
            // between the check and the read. The same pattern is used in most success handlers
            // below.
            if (response.data == null) presenter.mvpView.hideCard(position)
            else presenter.mvpView.onContentCarouselLoaded(response.data!!, position, response.newPosition)
        }

        /**
         * Success path of fetchContinueCard, shown through onContinueLoaded. On failure,
         * onContinueError reports CONTINUE, which retryCall maps back to fetchContinueCard.
         */
        private fun onContinueSuccess(presenter: WelleNiaPresenter<*>, position: Int, response: ContinueBaseResponseModel) {
            if (!presenter.isViewAttached()) return
            presenter.mvpView.hideLoading()
            if (response.data == null) presenter.mvpView.hideCard(position)
            else presenter.mvpView.onContinueLoaded(response.data!!, position, response.newPosition)
        }

        /**
         * Success path of fetchInfoCard, shown through onInfoLoaded. Its failures are tagged
         * INFO_1.
         */
        private fun onInfoSuccess(presenter: WelleNiaPresenter<*>, position: Int, response: InfoBaseResponseModel) {
            if (!presenter.isViewAttached()) return
            presenter.mvpView.hideLoading()
            if (response.data == null) presenter.mvpView.hideCard(position)
            else presenter.mvpView.onInfoLoaded(response.data!!, position, response.newPosition)
        }

        /**
         * Success path of fetchActionCarouselCard. Null data hides the card, and non-null data
         * goes to onActionCarouselLoaded with both positions.
         */
        private fun onActionCarouselSuccess(presenter: WelleNiaPresenter<*>, position: Int, response: ActionCarouselBaseResponseModel) {
            if (!presenter.isViewAttached()) return
            presenter.mvpView.hideLoading()
            if (response.data == null) presenter.mvpView.hideCard(position)
            else presenter.mvpView.onActionCarouselLoaded(response.data!!, position, response.newPosition)
        }

        /**
         * Success path of fetchPaymentCarouselCard. Its error sibling reports
         * PAYMENT_CAROUSEL_CARDS.
         */
        private fun onPaymentCarouselSuccess(presenter: WelleNiaPresenter<*>, position: Int, response: PaymentCarouselBaseResponseModel) {
            if (!presenter.isViewAttached()) return
            presenter.mvpView.hideLoading()
            if (response.data == null) presenter.mvpView.hideCard(position)
            else presenter.mvpView.onPaymentCarouselLoaded(response.data!!, position, response.newPosition)
        }

        /**
         * Success path of fetchStatsCard, shown through onStatsLoaded. Failures are tagged STATS.
         */
        private fun onStatsCardSuccess(presenter: WelleNiaPresenter<*>, position: Int, response: StatsCardBaseResponseModel) {
            if (!presenter.isViewAttached()) return
            presenter.mvpView.hideLoading()
            if (response.data == null) presenter.mvpView.hideCard(position)
            else presenter.mvpView.onStatsLoaded(response.data!!, position, response.newPosition)
        }

        /**
         * Success path of fetchCarouselFeaturedCard. It hands data to onCarouselFeaturedLoaded and
         * pairs with onCourseImageDescriptionError.
         */
        private fun onCourseImageDescriptionSuccess(presenter: WelleNiaPresenter<*>, position: Int, response: CarouselFeaturedCardBaseResponseModel) {
            if (!presenter.isViewAttached()) return
            presenter.mvpView.hideLoading()
            if (response.data == null) presenter.mvpView.hideCard(position)
            else presenter.mvpView.onCarouselFeaturedLoaded(response.data!!, position, response.newPosition)
        }

        /**
         * Error path of fetchContentCarouselCard. It reports BANNER_CAROUSEL, and retryCall maps
         * that tag back to fetchContentCarouselCard.
         */
        private fun onContentCarouselError(presenter: WelleNiaPresenter<*>, position: Int, query: String?, cacheKey: String?, throwable: Throwable) {
            presenter.mvpView.hideCard(position)
            if (presenter.isViewAttached()) {
                presenter.mvpView.hideLoading()
                val bundle = Bundle()
                bundle.putString("QUERY", query)
                bundle.putString("CACHE_KEY", cacheKey)
                bundle.putInt("POSITION", position)
                presenter.handleError(throwable as? RetrofitException, bundle, CardTypes.CardType.BANNER_CAROUSEL.type)
            }
        }

        /**
         * Success path of fetchStaggeredTextCard, shown through onStaggeredTextLoaded.
         */
        private fun onStaggeredTextSuccess(presenter: WelleNiaPresenter<*>, position: Int, response: StaggeredTextBaseResponseModel) {
            if (!presenter.isViewAttached()) return
            presenter.mvpView.hideLoading()
            if (response.data == null) presenter.mvpView.hideCard(position)
            else presenter.mvpView.onStaggeredTextLoaded(response.data!!, position, response.newPosition)
        }

        /**
         * Error path of fetchStaggeredTextCard. The STAGGERED_TEXT tag leads retryCall back to the
         * same fetch with the stored query, cache key and position.
         */
        private fun onStaggeredTextError(presenter: WelleNiaPresenter<*>, position: Int, query: String?, cacheKey: String?, throwable: Throwable) {
            presenter.mvpView.hideCard(position)
            if (presenter.isViewAttached()) {
                presenter.mvpView.hideLoading()
                val bundle = Bundle()
                bundle.putString("QUERY", query)
                bundle.putString("CACHE_KEY", cacheKey)
                bundle.putInt("POSITION", position)
                presenter.handleError(throwable as? RetrofitException, bundle, CardTypes.CardType.STAGGERED_TEXT.type)
            }
        }

        /**
         * Success path of fetchLiveClassesCard, shown through onLiveClassesLoaded. It is separate
         * from the newer live-classes handler below, which uses a different response model.
         */
        private fun onLiveClassesSuccess(presenter: WelleNiaPresenter<*>, position: Int, response: LiveClassesMainResponseModel) {
            if (!presenter.isViewAttached()) return
            presenter.mvpView.hideLoading()
            if (response.data == null) presenter.mvpView.hideCard(position)
            else presenter.mvpView.onLiveClassesLoaded(response.data!!, position, response.newPosition)
        }

        /**
         * Success path of fetchLiveClassesNewCard. Like onCommonCardsSuccess, it copies data into
         * a local val for the null check instead of using !!.
         */
        private fun onLiveClassesNewSuccess(presenter: WelleNiaPresenter<*>, position: Int, response: LiveClassesNewResponseModel) {
            if (!presenter.isViewAttached()) return
            presenter.mvpView.hideLoading()
            val newLiveClassesResponse: LiveClassesModelNew? = response.data
            if (newLiveClassesResponse != null) {
                presenter.mvpView.onLiveClassesNewLoaded(newLiveClassesResponse, position, response.newPosition)
            } else presenter.mvpView.hideCard(position)
        }

        /**
         * Error path of fetchLiveClassesCard. It is tagged LIVE, and retryCall sends that tag back
         * to fetchLiveClassesCard.
         */
        private fun onLiveClassesError(presenter: WelleNiaPresenter<*>, position: Int, query: String?, cacheKey: String?, throwable: Throwable) {
            presenter.mvpView.hideCard(position)
            if (presenter.isViewAttached()) {
                presenter.mvpView.hideLoading()
                val bundle = Bundle()
                bundle.putString("QUERY", query)
                bundle.putString("CACHE_KEY", cacheKey)
                bundle.putInt("POSITION", position)
                presenter.handleError(throwable as? RetrofitException, bundle, CardTypes.CardType.LIVE.type)
            }
        }

        /**
         * Error path of fetchLiveClassesNewCard. It is tagged UPCOMING_LIVE_CLASSES, and retryCall
         * sends that tag to fetchLiveClassesNewCard, not to fetchLiveClassesCard.
         */
        private fun onLiveClassesNewError(presenter: WelleNiaPresenter<*>, position: Int, query: String?, cacheKey: String?, throwable: Throwable) {
            presenter.mvpView.hideCard(position)
            if (presenter.isViewAttached()) {
                presenter.mvpView.hideLoading()
                val bundle = Bundle()
                bundle.putString("QUERY", query)
                bundle.putString("CACHE_KEY", cacheKey)
                bundle.putInt("POSITION", position)
                presenter.handleError(throwable as? RetrofitException, bundle, CardTypes.CardType.UPCOMING_LIVE_CLASSES.type)
            }
        }

        /**
         * Error path of fetchContinueCard, tagged CONTINUE.
         */
        private fun onContinueError(presenter: WelleNiaPresenter<*>, position: Int, query: String?, cacheKey: String?, throwable: Throwable) {
            presenter.mvpView.hideCard(position)
            if (presenter.isViewAttached()) {
                presenter.mvpView.hideLoading()
                val bundle = Bundle()
                bundle.putString("QUERY", query)
                bundle.putString("CACHE_KEY", cacheKey)
                bundle.putInt("POSITION", position)
                presenter.handleError(throwable as? RetrofitException, bundle, CardTypes.CardType.CONTINUE.type)
            }
        }

        /**
         * Error path of fetchInfoCard. The INFO_1 tag is what retryCall matches to call
         * fetchInfoCard again.
         */
        private fun onInfoError(presenter: WelleNiaPresenter<*>, position: Int, query: String?, cacheKey: String?, throwable: Throwable) {
            presenter.mvpView.hideCard(position)
            if (presenter.isViewAttached()) {
                presenter.mvpView.hideLoading()
                val bundle = Bundle()
                bundle.putString("QUERY", query)
                bundle.putString("CACHE_KEY", cacheKey)
                bundle.putInt("POSITION", position)
                presenter.handleError(throwable as? RetrofitException, bundle, CardTypes.CardType.INFO_1.type)
            }
        }

        /**
         * Error path of fetchActionCarouselCard, tagged ACTION_CAROUSEL.
         */
        private fun onActionCarouselError(presenter: WelleNiaPresenter<*>, position: Int, query: String?, cacheKey: String?, throwable: Throwable) {
            presenter.mvpView.hideCard(position)
            if (presenter.isViewAttached()) {
                presenter.mvpView.hideLoading()
                val bundle = Bundle()
                bundle.putString("QUERY", query)
                bundle.putString("CACHE_KEY", cacheKey)
                bundle.putInt("POSITION", position)
                presenter.handleError(throwable as? RetrofitException, bundle, CardTypes.CardType.ACTION_CAROUSEL.type)
            }
        }

        /**
         * Error path of fetchPaymentCarouselCard. The PAYMENT_CAROUSEL_CARDS tag routes the retry
         * back to fetchPaymentCarouselCard.
         */
        private fun onPaymentCarouselError(presenter: WelleNiaPresenter<*>, position: Int, query: String?, cacheKey: String?, throwable: Throwable) {
            presenter.mvpView.hideCard(position)
            if (presenter.isViewAttached()) {
                presenter.mvpView.hideLoading()
                val bundle = Bundle()
                bundle.putString("QUERY", query)
                bundle.putString("CACHE_KEY", cacheKey)
                bundle.putInt("POSITION", position)
                presenter.handleError(throwable as? RetrofitException, bundle, CardTypes.CardType.PAYMENT_CAROUSEL_CARDS.type)
            }
        }

        /**
         * Error path of fetchStatsCard, tagged STATS. It is separate from the STATS_TILES_CARD tag
         * used by the stats-tiles fetch.
         */
        private fun onStatsCardError(presenter: WelleNiaPresenter<*>, position: Int, query: String?, cacheKey: String?, throwable: Throwable) {
            presenter.mvpView.hideCard(position)
            if (presenter.isViewAttached()) {
                presenter.mvpView.hideLoading()
                val bundle = Bundle()
                bundle.putString("QUERY", query)
                bundle.putString("CACHE_KEY", cacheKey)
                bundle.putInt("POSITION", position)
                presenter.handleError(throwable as? RetrofitException, bundle, CardTypes.CardType.STATS.type)
            }
        }

        /**
         * Error path of fetchEmptyResourceCard, tagged EMPTY_RESOURCE.
         */
        private fun onEmptyResourceError(presenter: WelleNiaPresenter<*>, position: Int, query: String?, cacheKey: String?, throwable: Throwable) {
            presenter.mvpView.hideCard(position)
            if (presenter.isViewAttached()) {
                presenter.mvpView.hideLoading()
                val bundle = Bundle()
                bundle.putString("QUERY", query)
                bundle.putString("CACHE_KEY", cacheKey)
                bundle.putInt("POSITION", position)
                presenter.handleError(throwable as? RetrofitException, bundle, CardTypes.CardType.EMPTY_RESOURCE.type)
            }
        }

        /**
         * Success path of fetchEmptyResourceCard, shown through onEmptyResourceLoaded when data is
         * present.
         */
        private fun onEmptyResourceSuccess(presenter: WelleNiaPresenter<*>, position: Int, response: EmptyResourceBaseResponseModel) {
            if (!presenter.isViewAttached()) return
            presenter.mvpView.hideLoading()
            if (response.data == null) presenter.mvpView.hideCard(position)
            else presenter.mvpView.onEmptyResourceLoaded(response.data!!, position, response.newPosition)
        }

        /**
         * Error path of fetchWebViewCard. The WEB_VIEW tag leads retryCall back to
         * fetchWebViewCard.
         */
        private fun onWebViewError(presenter: WelleNiaPresenter<*>, position: Int, query: String?, cacheKey: String?, throwable: Throwable) {
            presenter.mvpView.hideCard(position)
            if (presenter.isViewAttached()) {
                presenter.mvpView.hideLoading()
                val bundle = Bundle()
                bundle.putString("QUERY", query)
                bundle.putString("CACHE_KEY", cacheKey)
                bundle.putInt("POSITION", position)
                presenter.handleError(throwable as? RetrofitException, bundle, CardTypes.CardType.WEB_VIEW.type)
            }
        }

        /**
         * Success path of fetchWebViewCard, shown through onWebViewLoaded.
         */
        private fun onWebViewSuccess(presenter: WelleNiaPresenter<*>, position: Int, response: WebViewBaseResponseModel) {
            if (!presenter.isViewAttached()) return
            presenter.mvpView.hideLoading()
            if (response.data == null) presenter.mvpView.hideCard(position)
            else presenter.mvpView.onWebViewLoaded(response.data!!, position, response.newPosition)
        }

        /**
         * Error path of fetchSimpleCtaCard, tagged SIMPLE_CTA_HEADING.
         */
        private fun onSimpleCtaError(presenter: WelleNiaPresenter<*>, position: Int, query: String?, cacheKey: String?, throwable: Throwable) {
            presenter.mvpView.hideCard(position)
            if (presenter.isViewAttached()) {
                presenter.mvpView.hideLoading()
                val bundle = Bundle()
                bundle.putString("QUERY", query)
                bundle.putString("CACHE_KEY", cacheKey)
                bundle.putInt("POSITION", position)
                presenter.handleError(throwable as? RetrofitException, bundle, CardTypes.CardType.SIMPLE_CTA_HEADING.type)
            }
        }

        /**
         * Success path of fetchSimpleCtaCard. It uses ShareCardBaseResponseModel, the same model
         * as the share and share-app cards, but sends data to onSimpleCtaLoaded.
         */
        private fun onSimpleCtaSuccess(presenter: WelleNiaPresenter<*>, position: Int, response: ShareCardBaseResponseModel) {
            if (!presenter.isViewAttached()) return
            presenter.mvpView.hideLoading()
            if (response.data == null) presenter.mvpView.hideCard(position)
            else presenter.mvpView.onSimpleCtaLoaded(response.data!!, position, response.newPosition)
        }

        /**
         * Error path of fetchListingVideosCard, tagged LISTING_VIDEOS.
         */
        private fun onListingVideosError(presenter: WelleNiaPresenter<*>, position: Int, query: String?, cacheKey: String?, throwable: Throwable) {
            presenter.mvpView.hideCard(position)
            if (presenter.isViewAttached()) {
                presenter.mvpView.hideLoading()
                val bundle = Bundle()
                bundle.putString("QUERY", query)
                bundle.putString("CACHE_KEY", cacheKey)
                bundle.putInt("POSITION", position)
                presenter.handleError(throwable as? RetrofitException, bundle, CardTypes.CardType.LISTING_VIDEOS.type)
            }
        }

        /**
         * Success path of fetchListingVideosCard. The response is a KycVideoCardResposeModel, and
         * its data goes to onListingVideosLoaded.
         */
        private fun onListingVideosSuccess(presenter: WelleNiaPresenter<*>, position: Int, response: KycVideoCardResposeModel) {
            if (!presenter.isViewAttached()) return
            presenter.mvpView.hideLoading()
            if (response.data == null) presenter.mvpView.hideCard(position)
            else presenter.mvpView.onListingVideosLoaded(response.data!!, position, response.newPosition)
        }

        /**
         * Error path of fetchShareAppCard. The SHARE_APP_NEW tag is separate from SHARE, so the
         * two share fetches retry on their own.
         */
        private fun onShareAppError(presenter: WelleNiaPresenter<*>, position: Int, query: String?, cacheKey: String?, throwable: Throwable) {
            presenter.mvpView.hideCard(position)
            if (presenter.isViewAttached()) {
                presenter.mvpView.hideLoading()
                val bundle = Bundle()
                bundle.putString("QUERY", query)
                bundle.putString("CACHE_KEY", cacheKey)
                bundle.putInt("POSITION", position)
                presenter.handleError(throwable as? RetrofitException, bundle, CardTypes.CardType.SHARE_APP_NEW.type)
            }
        }

        /**
         * Success path of fetchShareAppCard, shown through onShareAppLoaded.
         */
        private fun onShareAppSuccess(presenter: WelleNiaPresenter<*>, position: Int, response: ShareCardBaseResponseModel) {
            if (!presenter.isViewAttached()) return
            presenter.mvpView.hideLoading()
            if (response.data == null) presenter.mvpView.hideCard(position)
            else presenter.mvpView.onShareAppLoaded(response.data!!, position, response.newPosition)
        }

        /**
         * Success path of fetchGamesCard, shown through onGamesLoaded.
         */
        private fun onGamesSuccess(presenter: WelleNiaPresenter<*>, position: Int, response: GamesCardResposeModel) {
            if (!presenter.isViewAttached()) return
            presenter.mvpView.hideLoading()
            if (response.data == null) presenter.mvpView.hideCard(position)
            else presenter.mvpView.onGamesLoaded(response.data!!, position, response.newPosition)
        }

        /**
         * Error path of fetchGamesCard, tagged GAMES_LISTING.
         */
        private fun onGamesError(presenter: WelleNiaPresenter<*>, position: Int, query: String?, cacheKey: String?, throwable: Throwable) {
            presenter.mvpView.hideCard(position)
            if (presenter.isViewAttached()) {
                presenter.mvpView.hideLoading()
                val bundle = Bundle()
                bundle.putString("QUERY", query)
                bundle.putString("CACHE_KEY", cacheKey)
                bundle.putInt("POSITION", position)
                presenter.handleError(throwable as? RetrofitException, bundle, CardTypes.CardType.GAMES_LISTING.type)
            }
        }

        /**
         * Error path of fetchInlineVideoCard. It is tagged JW_INLINE_LIST, which retryCall maps to
         * fetchInlineVideoCard.
         */
        private fun onInlineVideoError(presenter: WelleNiaPresenter<*>, position: Int, query: String?, cacheKey: String?, throwable: Throwable) {
            presenter.mvpView.hideCard(position)
            if (presenter.isViewAttached()) {
                presenter.mvpView.hideLoading()
                val bundle = Bundle()
                bundle.putString("QUERY", query)
                bundle.putString("CACHE_KEY", cacheKey)
                bundle.putInt("POSITION", position)
                presenter.handleError(throwable as? RetrofitException, bundle, CardTypes.CardType.JW_INLINE_LIST.type)
            }
        }

        /**
         * Success path of fetchInlineVideoCard, shown through onInlineVideoLoaded.
         */
        private fun onInlineVideoSuccess(presenter: WelleNiaPresenter<*>, position: Int, response: InlineVideoResponseModel) {
            if (!presenter.isViewAttached()) return
            presenter.mvpView.hideLoading()
            if (response.data == null) presenter.mvpView.hideCard(position)
            else presenter.mvpView.onInlineVideoLoaded(response.data!!, position, response.newPosition)
        }

        /**
         * Error path of fetchCarouselCardNew, tagged COURSE_IMAGE_CAROUSEL_NEW.
         */
        private fun onCarouselCardNewError(presenter: WelleNiaPresenter<*>, position: Int, query: String?, cacheKey: String?, throwable: Throwable) {
            presenter.mvpView.hideCard(position)
            if (presenter.isViewAttached()) {
                presenter.mvpView.hideLoading()
                val bundle = Bundle()
                bundle.putString("QUERY", query)
                bundle.putString("CACHE_KEY", cacheKey)
                bundle.putInt("POSITION", position)
                presenter.handleError(throwable as? RetrofitException, bundle, CardTypes.CardType.COURSE_IMAGE_CAROUSEL_NEW.type)
            }
        }

        /**
         * Success path of fetchCarouselCardNew, shown through onCarouselCardNewLoaded.
         */
        private fun onCarouselCardNewSuccess(presenter: WelleNiaPresenter<*>, position: Int, response: CarouselCardNewResponse) {
            if (!presenter.isViewAttached()) return
            presenter.mvpView.hideLoading()
            if (response.data == null) presenter.mvpView.hideCard(position)
            else presenter.mvpView.onCarouselCardNewLoaded(response.data!!, position, response.newPosition)
        }

        /**
         * Error path of fetchCourseListingCard. It is tagged COURSE_LISTING_FILTER_SORT_1, which
         * retryCall maps back to fetchCourseListingCard.
         */
        private fun onCourseListingError(presenter: WelleNiaPresenter<*>, position: Int, query: String?, cacheKey: String?, throwable: Throwable) {
            presenter.mvpView.hideCard(position)
            if (presenter.isViewAttached()) {
                presenter.mvpView.hideLoading()
                val bundle = Bundle()
                bundle.putString("QUERY", query)
                bundle.putString("CACHE_KEY", cacheKey)
                bundle.putInt("POSITION", position)
                presenter.handleError(throwable as? RetrofitException, bundle, CardTypes.CardType.COURSE_LISTING_FILTER_SORT_1.type)
            }
        }

        /**
         * Success path of fetchCourseListingCard, shown through onCourseListingLoaded.
         */
        private fun onCourseListingSuccess(presenter: WelleNiaPresenter<*>, position: Int, response: CourseListingCardBaseResponseModel) {
            if (!presenter.isViewAttached()) return
            presenter.mvpView.hideLoading()
            if (response.data == null) presenter.mvpView.hideCard(position)
            else presenter.mvpView.onCourseListingLoaded(response.data!!, position, response.newPosition)
        }

        /**
         * Error path of fetchCarouselEventsCard, tagged CAROUSEL_EVENTS.
         */
        private fun onCarouselEventsError(presenter: WelleNiaPresenter<*>, position: Int, query: String?, cacheKey: String?, throwable: Throwable) {
            presenter.mvpView.hideCard(position)
            if (presenter.isViewAttached()) {
                presenter.mvpView.hideLoading()
                val bundle = Bundle()
                bundle.putString("QUERY", query)
                bundle.putString("CACHE_KEY", cacheKey)
                bundle.putInt("POSITION", position)
                presenter.handleError(throwable as? RetrofitException, bundle, CardTypes.CardType.CAROUSEL_EVENTS.type)
            }
        }

        /**
         * Success path of fetchCarouselEventsCard, shown through onCarouselEventsLoaded.
         */
        private fun onCarouselEventsSuccess(presenter: WelleNiaPresenter<*>, position: Int, response: CarouselEventsBaseResponseModel) {
            if (!presenter.isViewAttached()) return
            presenter.mvpView.hideLoading()
            if (response.data == null) presenter.mvpView.hideCard(position)
            else presenter.mvpView.onCarouselEventsLoaded(response.data!!, position, response.newPosition)
        }

        /**
         * Error path of fetchEzCreditCard, tagged EZ_CREDIT.
         */
        private fun onEzCreditError(presenter: WelleNiaPresenter<*>, position: Int, query: String?, cacheKey: String?, throwable: Throwable) {
            presenter.mvpView.hideCard(position)
            if (presenter.isViewAttached()) {
                presenter.mvpView.hideLoading()
                val bundle = Bundle()
                bundle.putString("QUERY", query)
                bundle.putString("CACHE_KEY", cacheKey)
                bundle.putInt("POSITION", position)
                presenter.handleError(throwable as? RetrofitException, bundle, CardTypes.CardType.EZ_CREDIT.type)
            }
        }

        /**
         * Success path of fetchEzCreditCard. Data from the EzCredCardResposeModel goes to
         * onEzCreditLoaded.
         */
        private fun onEzCreditSuccess(presenter: WelleNiaPresenter<*>, position: Int, response: EzCredCardResposeModel) {
            if (!presenter.isViewAttached()) return
            presenter.mvpView.hideLoading()
            if (response.data == null) presenter.mvpView.hideCard(position)
            else presenter.mvpView.onEzCreditLoaded(response.data!!, position, response.newPosition)
        }

        /**
         * Error path of fetchOnboardingCard. It is tagged ONBOARDING_PROGESS, spelled the same as
         * in the retryCall branch that matches it.
         */
        private fun onOnboardingError(presenter: WelleNiaPresenter<*>, position: Int, query: String?, cacheKey: String?, throwable: Throwable) {
            presenter.mvpView.hideCard(position)
            if (presenter.isViewAttached()) {
                presenter.mvpView.hideLoading()
                val bundle = Bundle()
                bundle.putString("QUERY", query)
                bundle.putString("CACHE_KEY", cacheKey)
                bundle.putInt("POSITION", position)
                presenter.handleError(throwable as? RetrofitException, bundle, CardTypes.CardType.ONBOARDING_PROGESS.type)
            }
        }

        /**
         * Success path of fetchOnboardingCard, shown through onOnboardingLoaded.
         */
        private fun onOnboardingSuccess(presenter: WelleNiaPresenter<*>, position: Int, response: OnboardingProcessModel) {
            if (!presenter.isViewAttached()) return
            presenter.mvpView.hideLoading()
            if (response.data == null) presenter.mvpView.hideCard(position)
            else presenter.mvpView.onOnboardingLoaded(response.data!!, position, response.newPosition)
        }

        /**
         * Error path of fetchCourseFeedbackCard. It is separate from onFeedbackStarError, which
         * serves fetchFeedbackCard.
         */
        private fun onCourseFeedbackError(presenter: WelleNiaPresenter<*>, position: Int, query: String?, cacheKey: String?, throwable: Throwable) {
            presenter.mvpView.hideCard(position)
            if (presenter.isViewAttached()) {
                presenter.mvpView.hideLoading()
                val bundle = Bundle()
                bundle.putString("QUERY", query)
                bundle.putString("CACHE_KEY", cacheKey)
                bundle.putInt("POSITION", position)
                // The FEEDBACK_CONTENT_RATING tag is what retryCall maps back to
                // fetchCourseFeedbackCard.
                presenter.handleError(throwable as? RetrofitException, bundle, CardTypes.CardType.FEEDBACK_CONTENT_RATING.type)
            }
        }

        /**
         * Success path of fetchCourseFeedbackCard, shown through onCourseFeedbackLoaded.
         */
        private fun onCourseFeedbackSuccess(presenter: WelleNiaPresenter<*>, position: Int, response: CourseFeedbackBaseResponseModel) {
            if (!presenter.isViewAttached()) return
            presenter.mvpView.hideLoading()
            if (response.data == null) presenter.mvpView.hideCard(position)
            else presenter.mvpView.onCourseFeedbackLoaded(response.data!!, position, response.newPosition)
        }

        /**
         * Error path of fetchTextListCard, tagged TEXT_LIST.
         */
        private fun onTextListError(
            presenter: WelleNiaPresenter<*>,
            position: Int,
            query: String?,
            cacheKey: String?,
            throwable: Throwable
        ) {
            presenter.mvpView.hideCard(position)
            if (presenter.isViewAttached()) {
                presenter.mvpView.hideLoading()
                val bundle = Bundle()
                bundle.putString("QUERY", query)
                bundle.putString("CACHE_KEY", cacheKey)
                bundle.putInt("POSITION", position)
                presenter.handleError(throwable as? RetrofitException, bundle, CardTypes.CardType.TEXT_LIST.type)
            }
        }

        /**
         * Success path of fetchTextListCard, shown through onTextListLoaded.
         */
        private fun onTextListSuccess(
            presenter: WelleNiaPresenter<*>,
            position: Int,
            response: TextListBaseResponseModel
        ) {
            if (!presenter.isViewAttached()) return
            presenter.mvpView.hideLoading()
            if (response.data == null) presenter.mvpView.hideCard(position)
            else presenter.mvpView.onTextListLoaded(response.data!!, position, response.newPosition)
        }

        /**
         * Error path of fetchCarouselFeaturedCard. It is tagged
         * COURSE_IMAGE_CAROUSEL_DESCRIPTION_TAG, which retryCall maps back to
         * fetchCarouselFeaturedCard.
         */
        private fun onCourseImageDescriptionError(
            presenter: WelleNiaPresenter<*>,
            position: Int,
            query: String?,
            cacheKey: String?,
            throwable: Throwable
        ) {
            presenter.mvpView.hideCard(position)
            if (presenter.isViewAttached()) {
                presenter.mvpView.hideLoading()
                val bundle = Bundle()
                bundle.putString("QUERY", query)
                bundle.putString("CACHE_KEY", cacheKey)
                bundle.putInt("POSITION", position)
                presenter.handleError(throwable as? RetrofitException, bundle, CardTypes.CardType.COURSE_IMAGE_CAROUSEL_DESCRIPTION_TAG.type)
            }
        }

        /**
         * Error path of fetchFocusContentCard, tagged FOCUS_CONTENT.
         */
        private fun onFocusContentError(
            presenter: WelleNiaPresenter<*>,
            position: Int,
            query: String?,
            cacheKey: String?,
            throwable: Throwable
        ) {
            presenter.mvpView.hideCard(position)
            if (presenter.isViewAttached()) {
                presenter.mvpView.hideLoading()
                val bundle = Bundle()
                bundle.putString("QUERY", query)
                bundle.putString("CACHE_KEY", cacheKey)
                bundle.putInt("POSITION", position)
                presenter.handleError(throwable as? RetrofitException, bundle, CardTypes.CardType.FOCUS_CONTENT.type)
            }
        }

        /**
         * Success path of fetchFocusContentCard, shown through onFocusContentLoaded.
         */
        private fun onFocusContentSuccess(
            presenter: WelleNiaPresenter<*>,
            position: Int,
            response: FocusContentBaseResponseModel
        ) {
            if (!presenter.isViewAttached()) return
            presenter.mvpView.hideLoading()
            if (response.data == null) presenter.mvpView.hideCard(position)
            else presenter.mvpView.onFocusContentLoaded(response.data!!, position, response.newPosition)
        }

        /**
         * Error path of fetchStatsTilesCard, tagged STATS_TILES_CARD.
         */
        private fun onStatsTilesError(
            presenter: WelleNiaPresenter<*>,
            position: Int,
            query: String?,
            cacheKey: String?,
            throwable: Throwable
        ) {
            presenter.mvpView.hideCard(position)
            if (presenter.isViewAttached()) {
                presenter.mvpView.hideLoading()
                val bundle = Bundle()
                bundle.putString("QUERY", query)
                bundle.putString("CACHE_KEY", cacheKey)
                bundle.putInt("POSITION", position)
                presenter.handleError(throwable as? RetrofitException, bundle, CardTypes.CardType.STATS_TILES_CARD.type)
            }
        }

        /**
         * Success path of fetchStatsTilesCard. A non-null StatsTilesData goes to
         * onStatsTilesLoaded; a null one hides the card.
         */
        private fun onStatsTilesSuccess(
            presenter: WelleNiaPresenter<*>,
            position: Int,
            response: StatsTilesResponseModel
        ) {
            if (!presenter.isViewAttached()) return
            presenter.mvpView.hideLoading()
            val statsTilesData: StatsTilesData? = response.data
            if (statsTilesData != null) {
                presenter.mvpView.onStatsTilesLoaded(statsTilesData, position, response.newPosition)
            } else presenter.mvpView.hideCard(position)
        }

        /**
         * Error path of fetchListingWithoutFilterCard, tagged LISTING_WITHOUT_FILTER_SORT.
         */
        private fun onListingWithoutFilterError(presenter: WelleNiaPresenter<*>, position: Int, query: String?, cacheKey: String?, throwable: Throwable) {
            presenter.mvpView.hideCard(position)
            if (presenter.isViewAttached()) {
                presenter.mvpView.hideLoading()
                val bundle = Bundle()
                bundle.putString("QUERY", query)
                bundle.putString("CACHE_KEY", cacheKey)
                bundle.putInt("POSITION", position)
                presenter.handleError(throwable as? RetrofitException, bundle, CardTypes.CardType.LISTING_WITHOUT_FILTER_SORT.type)
            }
        }

        /**
         * Success path of fetchListingWithoutFilterCard, shown through
         * onListingWithoutFilterLoaded.
         */
        private fun onListingWithoutFilterSuccess(presenter: WelleNiaPresenter<*>, position: Int, response: ListingWithoutFilterBaseResponseModel) {
            if (!presenter.isViewAttached()) return
            presenter.mvpView.hideLoading()
            if (response.data == null) presenter.mvpView.hideCard(position)
            else presenter.mvpView.onListingWithoutFilterLoaded(response.data!!, position, response.newPosition)
        }

        /**
         * Error path of fetchPurchaseCourseCard, tagged PURCHASE_COURSE_DESIGN_CARD.
         */
        private fun onPurchaseCourseError(presenter: WelleNiaPresenter<*>, position: Int, query: String?, cacheKey: String?, throwable: Throwable) {
            presenter.mvpView.hideCard(position)
            if (presenter.isViewAttached()) {
                presenter.mvpView.hideLoading()
                val bundle = Bundle()
                bundle.putString("QUERY", query)
                bundle.putString("CACHE_KEY", cacheKey)
                bundle.putInt("POSITION", position)
                presenter.handleError(throwable as? RetrofitException, bundle, CardTypes.CardType.PURCHASE_COURSE_DESIGN_CARD.type)
            }
        }

        /**
         * Success path of fetchPurchaseCourseCard. It uses a local val for the null check, like
         * the common-card handler.
         */
        private fun onPurchaseCourseSuccess(presenter: WelleNiaPresenter<*>, position: Int, response: PurchaseCourseResponseModel) {
            if (!presenter.isViewAttached()) return
            presenter.mvpView.hideLoading()
            val purchaseCourseData: PurchaseCourseDataModel? = response.data
            if (purchaseCourseData != null) {
                presenter.mvpView.onPurchaseCourseLoaded(purchaseCourseData, position, response.newPosition)
            } else presenter.mvpView.hideCard(position)
        }

        /**
         * Success path of updateSubCategories. The response model is not read; success only closes
         * the progress dialog and calls onSubCategoriesUpdated.
         */
        private fun onSubCategoryUpdated(presenter: WelleNiaPresenter<*>, model: BaseResponseModel) {
            if (!presenter.isViewAttached()) return
            presenter.mvpView.hideProgressDialog()
            presenter.mvpView.onSubCategoriesUpdated()
        }

        /**
         * Error path of updateSubCategories. It closes the progress dialog and reports the error
         * while the view is attached; no card is involved.
         */
        private fun onSubCategoryError(presenter: WelleNiaPresenter<*>, throwable: Throwable) {
            if (!presenter.isViewAttached()) return
            presenter.mvpView.hideProgressDialog()
            // This uses the two-argument handleError with no bundle. If retryCall were called for
            // this failure, it would return at its bundle check.
            presenter.handleError(throwable as? RetrofitException, null)
        }

        /**
         * Error path of fetchShareCard. It is tagged SHARE, which is separate from SHARE_APP_NEW.
         */
        private fun onShareError(presenter: WelleNiaPresenter<*>, position: Int, query: String?, cacheKey: String?, throwable: Throwable) {
            presenter.mvpView.hideCard(position)
            if (presenter.isViewAttached()) {
                presenter.mvpView.hideLoading()
                val bundle = Bundle()
                bundle.putString("QUERY", query)
                bundle.putString("CACHE_KEY", cacheKey)
                bundle.putInt("POSITION", position)
                presenter.handleError(throwable as? RetrofitException, bundle, CardTypes.CardType.SHARE.type)
            }
        }

        /**
         * Success path of fetchShareCard, shown through onShareLoaded.
         */
        private fun onShareSuccess(presenter: WelleNiaPresenter<*>, position: Int, response: ShareCardBaseResponseModel) {
            if (!presenter.isViewAttached()) return
            presenter.mvpView.hideLoading()
            if (response.data == null) presenter.mvpView.hideCard(position)
            else presenter.mvpView.onShareLoaded(response.data!!, position, response.newPosition)
        }

        /**
         * Error path of fetchCarouselCardsWithText, tagged CAROUSEL_CARDS_WITH_TEXT_1.
         */
        private fun onCarouselCardsWithTextError(presenter: WelleNiaPresenter<*>, position: Int, query: String?, cacheKey: String?, throwable: Throwable) {
            presenter.mvpView.hideCard(position)
            if (presenter.isViewAttached()) {
                presenter.mvpView.hideLoading()
                val bundle = Bundle()
                bundle.putString("QUERY", query)
                bundle.putString("CACHE_KEY", cacheKey)
                bundle.putInt("POSITION", position)
                presenter.handleError(throwable as? RetrofitException, bundle, CardTypes.CardType.CAROUSEL_CARDS_WITH_TEXT_1.type)
            }
        }

        /**
         * Success path of fetchCarouselCardsWithText, shown through onCarouselCardsWithTextLoaded.
         */
        private fun onCarouselCardsWithTextSuccess(presenter: WelleNiaPresenter<*>, position: Int, response: CarouselCardsWithTextBaseResponseModel) {
            if (!presenter.isViewAttached()) return
            presenter.mvpView.hideLoading()
            if (response.data == null) presenter.mvpView.hideCard(position)
            else presenter.mvpView.onCarouselCardsWithTextLoaded(response.data!!, position, response.newPosition)
        }

        private fun onSafetyNetError(presenter: WelleNiaPresenter<*>, throwable: Throwable) {
            if (!presenter.isViewAttached()) return
        }

        /**
         * Success path of fetchSafetyNetConfig. No card or position is involved, and the only
         * visible effect is hiding the loading state.
         */
        private fun onSafetyNetSuccess(presenter: WelleNiaPresenter<*>, response: SafetyNetBaseResponseModel) {
            if (!presenter.isViewAttached()) return
            presenter.mvpView.hideLoading()
            // With null data, nothing is stored and no integrity check runs.
            response.data?.let {
                // The config is stored on the object from ClassplusApplication.getInstance(), not
                // in the presenter, so other code can read it.
                ClassplusApplication.getInstance().safetyNetResponse = it
                // Null apiKey, nonce and projectId values are passed as empty strings;
                // isPlayIntegrityOn is passed unchanged, along with the presenter's dataManager.
                SafetyNetHelper.runIntegrityCheck(
                    presenter.dataManager,
                    it.apiKey ?: "",
                    it.nonce ?: "",
                    it.isPlayIntegrityOn,
                    it.projectId ?: ""
                )
            }
        }

        /**
         * Error path of fetchCards. The query goes into the bundle under FETCH_HOME_QUERY with the
         * FETCH_HOME_CARDS_API tag, so retryCall can call fetchCards with the same query.
         */
        private fun onFetchCardsError(presenter: WelleNiaPresenter<*>, query: String, throwable: Throwable) {
            if (!presenter.isViewAttached()) return
            presenter.mvpView.hideLoading()
            val bundle = Bundle()
            bundle.putString("FETCH_HOME_QUERY", query)
            presenter.handleError(throwable as? RetrofitException, bundle, "FETCH_HOME_CARDS_API")
        }

        /**
         * Success path of fetchCards. When data or withAuth is missing, the view receives null
         * cards, and isFromRenderedData can also arrive as null.
         */
        private fun onFetchCardsSuccess(presenter: WelleNiaPresenter<*>, response: FetchCardsResponseModel) {
            if (!presenter.isViewAttached()) return
            presenter.mvpView.hideLoading()
            presenter.mvpView.onCardsFetched(
                response.data?.withAuth?.cards,
                response.data?.isFromRenderedData
            )
        }

        /**
         * Success path of fetchMyScheduleCard. It uses a local val for the null check and hides
         * the card when there is no schedule data.
         */
        private fun onMyScheduleSuccess(presenter: WelleNiaPresenter<*>, position: Int, response: DynamicScheduleCardResponseModel) {
            if (!presenter.isViewAttached()) return
            presenter.mvpView.hideLoading()
            val scheduleCardResponse: DynamicMyScheduleCardDataModel? = response.data
            if (scheduleCardResponse != null) {
                presenter.mvpView.onMyScheduleLoaded(scheduleCardResponse, position, response.newPosition)
            } else {
                presenter.mvpView.hideCard(position)
            }
        }

        /**
         * Error path of fetchMyScheduleCard. The stored POSITION is what retryCall passes back to
         * that fetch.
         */
        private fun onMyScheduleError(presenter: WelleNiaPresenter<*>, position: Int, query: String?, cacheKey: String?, throwable: Throwable) {
            presenter.mvpView.hideCard(position)
            if (presenter.isViewAttached()) {
                presenter.mvpView.hideLoading()
                val bundle = Bundle()
                bundle.putString("QUERY", query)
                bundle.putString("CACHE_KEY", cacheKey)
                bundle.putInt("POSITION", position)
                // Reported as MY_SCHEDULE for fetchMyScheduleCard.
                presenter.handleError(throwable as? RetrofitException, bundle, CardTypes.CardType.MY_SCHEDULE.type)
            }
        }

        /**
         * Success path of fetchFixedCard, shown through onFixedLoaded.
         */
        private fun onFixedSuccess(presenter: WelleNiaPresenter<*>, position: Int, response: FixedBaseResponseModel) {
            if (!presenter.isViewAttached()) return
            presenter.mvpView.hideLoading()
            if (response.data == null) presenter.mvpView.hideCard(position)
            else presenter.mvpView.onFixedLoaded(response.data!!, position, response.newPosition)
        }

        /**
         * Error path of fetchFixedCard, tagged FIXED.
         */
        private fun onFixedError(presenter: WelleNiaPresenter<*>, position: Int, query: String?, cacheKey: String?, throwable: Throwable) {
            presenter.mvpView.hideCard(position)
            if (presenter.isViewAttached()) {
                presenter.mvpView.hideLoading()
                val bundle = Bundle()
                bundle.putString("QUERY", query)
                bundle.putString("CACHE_KEY", cacheKey)
                bundle.putInt("POSITION", position)
                presenter.handleError(throwable as? RetrofitException, bundle, CardTypes.CardType.FIXED.type)
            }
        }

        /**
         * Success path of fetchFeedbackCard, not fetchCourseFeedbackCard. It is shown through
         * onFeedbackLoaded.
         */
        private fun onFeedbackStarSuccess(presenter: WelleNiaPresenter<*>, position: Int, response: FeedbackBaseResponseModel) {
            if (!presenter.isViewAttached()) return
            presenter.mvpView.hideLoading()
            if (response.data == null) presenter.mvpView.hideCard(position)
            else presenter.mvpView.onFeedbackLoaded(response.data!!, position, response.newPosition)
        }

        /**
         * Error path of fetchFeedbackCard. It is tagged FEEDBACK_STAR, which retryCall maps to
         * fetchFeedbackCard.
         */
        private fun onFeedbackStarError(presenter: WelleNiaPresenter<*>, position: Int, query: String?, cacheKey: String?, throwable: Throwable) {
            presenter.mvpView.hideCard(position)
            if (presenter.isViewAttached()) {
                presenter.mvpView.hideLoading()
                val bundle = Bundle()
                bundle.putString("QUERY", query)
                bundle.putString("CACHE_KEY", cacheKey)
                bundle.putInt("POSITION", position)
                presenter.handleError(throwable as? RetrofitException, bundle, CardTypes.CardType.FEEDBACK_STAR.type)
            }
        }

    }

    /** The callbacks of failed schedule-item requests, by query, for their retry. */
    private val scheduleCallbacks = HashMap<String, (ItemYourScheduleCardResponseModel) -> Unit>()

    /**
     * Returns whatever dataManager reports, with no caching in the presenter.
     */
    override fun getUserType() = dataManager.getUserType()

    /**
     * Posts the chosen sub-categories with the access token and the deeplink's paramOne; a null
     * deeplinkModel sends null for paramOne. The body comes from buildSubCategoryParams using the
     * same position.
     */
    override fun updateSubCategories(deeplinkModel: DeeplinkModel?, subCategoryModel: SubCategoryModel?, position: Int) {
        // Unlike the card fetchers, this has no guard on empty input. A null subCategoryModel
        // still sends a body, with null flags and no subCategoryList.
        compositeDisposable.add(
            dataManager.postSubCategories(
                dataManager.getAccessToken(),
                deeplinkModel?.paramOne,
                buildSubCategoryParams(subCategoryModel, position)
            )
                .subscribeOn(schedulerProvider.io())
                .observeOn(schedulerProvider.ui())
                .subscribe({ model: BaseResponseModel ->
                    onSubCategoryUpdated(this, model)
                }, { throwable -> onSubCategoryError(this, throwable) })
        )
    }

    /**
     * Loads the list of cards for the screen. It is the only fetch here that calls showLoading;
     * its success and error handlers both call hideLoading while the view is attached.
     */
    override fun fetchCards(query: String) {
        // showLoading runs before the request is built, so the loading state is on even if the
        // request fails at once.
        mvpView.showLoading()
        compositeDisposable.add(
            dataManager.getHomeCards(buildQueryParams(query))
                .subscribeOn(schedulerProvider.io())
                .observeOn(schedulerProvider.ui())
                .subscribe({ model: FetchCardsResponseModel ->
                    onFetchCardsSuccess(this, model)
                }, { e ->
                    onFetchCardsError(this, query, e)
                })
        )
    }

    /**
     * Loads the integrity-check config. It shares the request shape of the card fetchers but has
     * no position and no retry tag.
     */
    override fun fetchSafetyNetConfig(query: String?, cacheKey: String?) {
        // A null or empty query or cache key ends the call silently: no request is made and
        // nothing is hidden.
        if (query.isNullOrEmpty() || cacheKey.isNullOrEmpty()) return
        compositeDisposable.add(
            dataManager.getSafetyNetConfig(buildQueryParams(query), cacheKey)
                .subscribeOn(schedulerProvider.io())
                .observeOn(schedulerProvider.ui())
                .subscribe({ model: SafetyNetBaseResponseModel ->
                    onSafetyNetSuccess(this, model)
                }, { e ->
                    onSafetyNetError(this, e)
                })
        )
    }

    /**
     * Loads the text-list card; results go to onTextListSuccess and failures to onTextListError.
     */
    override fun fetchTextListCard(query: String?, position: Int, cacheKey: String?) {
        // Guard shared by every card fetcher. A missing or empty query or cache key hides the card
        // at once, and since no request is made, no handler runs. A retry with no stored QUERY
        // ends here too.
        if (query.isNullOrEmpty()|| cacheKey.isNullOrEmpty()){
            mvpView.hideCard(position)
            return
        }
        // The subscription goes into compositeDisposable so it can be disposed with the others.
        // The request runs on schedulerProvider.io(), and the handler runs on
        // schedulerProvider.ui().
        compositeDisposable.add(
            dataManager.getTextListCard(buildQueryParams(query), cacheKey)
                .subscribeOn(schedulerProvider.io())
                .observeOn(schedulerProvider.ui())
                .subscribe({ model: TextListBaseResponseModel ->
                    onTextListSuccess(this, position, model)
                }, { throwable: Throwable ->
                    onTextListError(this, position, query, cacheKey, throwable)
                })
        )
    }

    /**
     * Loads the featured carousel card. Its handlers are named onCourseImageDescription, and
     * failures carry COURSE_IMAGE_CAROUSEL_DESCRIPTION_TAG.
     */
    override fun fetchCarouselFeaturedCard(query: String?, position: Int, cacheKey: String?) {
        if (query.isNullOrEmpty()|| cacheKey.isNullOrEmpty()){
            mvpView.hideCard(position)
            return
        }
        compositeDisposable.add(
            dataManager.getCarouselFeaturedCard(buildQueryParams(query), cacheKey)
                .subscribeOn(schedulerProvider.io())
                .observeOn(schedulerProvider.ui())
                .subscribe({ model: CarouselFeaturedCardBaseResponseModel ->
                    onCourseImageDescriptionSuccess(this, position, model)
                }, { throwable: Throwable ->
                    onCourseImageDescriptionError(this, position, query, cacheKey, throwable)
                })
        )
    }

    /**
     * Loads the share-app card through getShareAppCard; its retry tag is SHARE_APP_NEW.
     */
    override fun fetchShareAppCard(query: String?, position: Int, cacheKey: String?) {
        if (query.isNullOrEmpty()|| cacheKey.isNullOrEmpty()){
            mvpView.hideCard(position)
            return
        }
        compositeDisposable.add(
            dataManager.getShareAppCard(buildQueryParams(query), cacheKey)
                .subscribeOn(schedulerProvider.io())
                .observeOn(schedulerProvider.ui())
                .subscribe({ model: ShareCardBaseResponseModel ->
                    onShareAppSuccess(this, position, model)
                }, { throwable: Throwable ->
                    onShareAppError(this, position, query, cacheKey, throwable)
                })
        )
    }

    /**
     * Loads schedule items for a non-null query with no empty check, and leaves loading state and
     * card visibility alone. While the view is attached, the callback is called on success and on
     * failure.
     */
    override fun fetchScheduleItems(query: String, callback: (ItemYourScheduleCardResponseModel) -> Unit) {
        compositeDisposable.add(
            dataManager.getScheduleItems(buildQueryParams(query))
                .subscribeOn(schedulerProvider.io())
                .observeOn(schedulerProvider.ui())
                .subscribe({ model: ItemYourScheduleCardResponseModel ->
                    onScheduleItemsSuccess(this, callback, model)
                }, { e ->
                    onScheduleItemsError(this, callback, query, e)
                })
        )
    }

    /**
     * Loads the EZ credit card; failures carry the EZ_CREDIT tag for retry.
     */
    override fun fetchEzCreditCard(query: String?, position: Int, cacheKey: String?) {
        if (query.isNullOrEmpty()|| cacheKey.isNullOrEmpty()){
            mvpView.hideCard(position)
            return
        }
        compositeDisposable.add(
            dataManager.getEzCreditCard(buildQueryParams(query), cacheKey)
                .subscribeOn(schedulerProvider.io())
                .observeOn(schedulerProvider.ui())
                .subscribe({ model: EzCredCardResposeModel ->
                    onEzCreditSuccess(this, position, model)
                }, { throwable: Throwable ->
                    onEzCreditError(this, position, query, cacheKey, throwable)
                })
        )
    }

    /**
     * Loads the web-view card; data goes to onWebViewLoaded and failures are tagged WEB_VIEW.
     */
    override fun fetchWebViewCard(query: String?, position: Int, cacheKey: String?) {
        if (query.isNullOrEmpty()|| cacheKey.isNullOrEmpty()){
            mvpView.hideCard(position)
            return
        }
        compositeDisposable.add(
            dataManager.getWebViewCard(buildQueryParams(query), cacheKey)
                .subscribeOn(schedulerProvider.io())
                .observeOn(schedulerProvider.ui())
                .subscribe({ model: WebViewBaseResponseModel ->
                    onWebViewSuccess(this, position, model)
                }, { throwable: Throwable ->
                    onWebViewError(this, position, query, cacheKey, throwable)
                })
        )
    }

    /**
     * Loads the games card through getGamesCard; failures are tagged GAMES_LISTING.
     */
    override fun fetchGamesCard(query: String?, position: Int, cacheKey: String?) {
        if (query.isNullOrEmpty()|| cacheKey.isNullOrEmpty()){
            mvpView.hideCard(position)
            return
        }
        compositeDisposable.add(
            dataManager.getGamesCard(buildQueryParams(query), cacheKey)
                .subscribeOn(schedulerProvider.io())
                .observeOn(schedulerProvider.ui())
                .subscribe({ model: GamesCardResposeModel ->
                    onGamesSuccess(this, position, model)
                }, { throwable: Throwable ->
                    onGamesError(this, position, query, cacheKey, throwable)
                })
        )
    }

    /**
     * Loads the simple CTA card; failures are tagged SIMPLE_CTA_HEADING.
     */
    override fun fetchSimpleCtaCard(query: String?, position: Int, cacheKey: String?) {
        if (query.isNullOrEmpty()|| cacheKey.isNullOrEmpty()){
            mvpView.hideCard(position)
            return
        }
        compositeDisposable.add(
            dataManager.getSimpleCtaCard(buildQueryParams(query), cacheKey)
                .subscribeOn(schedulerProvider.io())
                .observeOn(schedulerProvider.ui())
                .subscribe({ model: ShareCardBaseResponseModel ->
                    onSimpleCtaSuccess(this, position, model)
                }, { throwable: Throwable ->
                    onSimpleCtaError(this, position, query, cacheKey, throwable)
                })
        )
    }

    /**
     * Loads the listing-videos card, whose response model is KycVideoCardResposeModel; failures
     * are tagged LISTING_VIDEOS.
     */
    override fun fetchListingVideosCard(query: String?, position: Int, cacheKey: String?) {
        if (query.isNullOrEmpty()|| cacheKey.isNullOrEmpty()){
            mvpView.hideCard(position)
            return
        }
        compositeDisposable.add(
            dataManager.getListingVideosCard(buildQueryParams(query), cacheKey)
                .subscribeOn(schedulerProvider.io())
                .observeOn(schedulerProvider.ui())
                .subscribe({ model: KycVideoCardResposeModel ->
                    onListingVideosSuccess(this, position, model)
                }, { throwable: Throwable ->
                    onListingVideosError(this, position, query, cacheKey, throwable)
                })
        )
    }

    /**
     * Loads the share card through getShareCard; failures are tagged SHARE.
     */
    override fun fetchShareCard(query: String?, position: Int, cacheKey: String?) {
        if (query.isNullOrEmpty()|| cacheKey.isNullOrEmpty()){
            mvpView.hideCard(position)
            return
        }
        compositeDisposable.add(
            dataManager.getShareCard(buildQueryParams(query), cacheKey)
                .subscribeOn(schedulerProvider.io())
                .observeOn(schedulerProvider.ui())
                .subscribe({ model: ShareCardBaseResponseModel ->
                    onShareSuccess(this, position, model)
                }, { throwable: Throwable ->
                    onShareError(this, position, query, cacheKey, throwable)
                })
        )
    }

    /**
     * Loads the empty-resource card; failures are tagged EMPTY_RESOURCE.
     */
    override fun fetchEmptyResourceCard(query: String?, position: Int, cacheKey: String?) {
        if (query.isNullOrEmpty()|| cacheKey.isNullOrEmpty()){
            mvpView.hideCard(position)
            return
        }
        compositeDisposable.add(
            dataManager.getEmptyResourceCard(buildQueryParams(query), cacheKey)
                .subscribeOn(schedulerProvider.io())
                .observeOn(schedulerProvider.ui())
                .subscribe({ model: EmptyResourceBaseResponseModel ->
                    onEmptyResourceSuccess(this, position, model)
                }, { throwable: Throwable ->
                    onEmptyResourceError(this, position, query, cacheKey, throwable)
                })
        )
    }

    /**
     * Loads the stats-tiles card; failures are tagged STATS_TILES_CARD.
     */
    override fun fetchStatsTilesCard(query: String?, position: Int, cacheKey: String?) {
        if (query.isNullOrEmpty()|| cacheKey.isNullOrEmpty()){
            mvpView.hideCard(position)
            return
        }
        compositeDisposable.add(
            dataManager.getStatsTilesCard(buildQueryParams(query), cacheKey)
                .subscribeOn(schedulerProvider.io())
                .observeOn(schedulerProvider.ui())
                .subscribe({ model: StatsTilesResponseModel ->
                    onStatsTilesSuccess(this, position, model)
                }, { throwable: Throwable ->
                    onStatsTilesError(this, position, query, cacheKey, throwable)
                })
        )
    }

    /**
     * Loads the onboarding card; failures are tagged ONBOARDING_PROGESS.
     */
    override fun fetchOnboardingCard(query: String?, position: Int, cacheKey: String?) {
        if (query.isNullOrEmpty()|| cacheKey.isNullOrEmpty()){
            mvpView.hideCard(position)
            return
        }
        compositeDisposable.add(
            dataManager.getOnboardingCard(buildQueryParams(query), cacheKey)
                .subscribeOn(schedulerProvider.io())
                .observeOn(schedulerProvider.ui())
                .subscribe({ model: OnboardingProcessModel ->
                    onOnboardingSuccess(this, position, model)
                }, { throwable: Throwable ->
                    onOnboardingError(this, position, query, cacheKey, throwable)
                })
        )
    }

    /**
     * Loads the carousel-events card; failures are tagged CAROUSEL_EVENTS.
     */
    override fun fetchCarouselEventsCard(query: String?, position: Int, cacheKey: String?) {
        if (query.isNullOrEmpty()|| cacheKey.isNullOrEmpty()){
            mvpView.hideCard(position)
            return
        }
        compositeDisposable.add(
            dataManager.getCarouselEventsCard(buildQueryParams(query), cacheKey)
                .subscribeOn(schedulerProvider.io())
                .observeOn(schedulerProvider.ui())
                .subscribe({ model: CarouselEventsBaseResponseModel ->
                    onCarouselEventsSuccess(this, position, model)
                }, { throwable: Throwable ->
                    onCarouselEventsError(this, position, query, cacheKey, throwable)
                })
        )
    }

    /**
     * Loads the info card; failures are tagged INFO_1.
     */
    override fun fetchInfoCard(query: String?, position: Int, cacheKey: String?) {
        if (query.isNullOrEmpty()|| cacheKey.isNullOrEmpty()){
            mvpView.hideCard(position)
            return
        }
        compositeDisposable.add(
            dataManager.getInfoCard(buildQueryParams(query), cacheKey)
                .subscribeOn(schedulerProvider.io())
                .observeOn(schedulerProvider.ui())
                .subscribe({ model: InfoBaseResponseModel ->
                    onInfoSuccess(this, position, model)
                }, { throwable: Throwable ->
                    onInfoError(this, position, query, cacheKey, throwable)
                })
        )
    }

    /**
     * Loads the staggered-text card; failures are tagged STAGGERED_TEXT.
     */
    override fun fetchStaggeredTextCard(query: String?, position: Int, cacheKey: String?) {
        if (query.isNullOrEmpty()|| cacheKey.isNullOrEmpty()){
            mvpView.hideCard(position)
            return
        }
        compositeDisposable.add(
            dataManager.getStaggeredTextCard(buildQueryParams(query), cacheKey)
                .subscribeOn(schedulerProvider.io())
                .observeOn(schedulerProvider.ui())
                .subscribe({ model: StaggeredTextBaseResponseModel ->
                    onStaggeredTextSuccess(this, position, model)
                }, { throwable: Throwable ->
                    onStaggeredTextError(this, position, query, cacheKey, throwable)
                })
        )
    }

    /**
     * Loads the newer live-classes card. Its failures are tagged UPCOMING_LIVE_CLASSES, so retries
     * stay separate from fetchLiveClassesCard.
     */
    override fun fetchLiveClassesNewCard(query: String?, position: Int, cacheKey: String?) {
        if (query.isNullOrEmpty()|| cacheKey.isNullOrEmpty()){
            mvpView.hideCard(position)
            return
        }
        compositeDisposable.add(
            dataManager.getLiveClassesNewCard(buildQueryParams(query), cacheKey)
                .subscribeOn(schedulerProvider.io())
                .observeOn(schedulerProvider.ui())
                .subscribe({ model: LiveClassesNewResponseModel ->
                    onLiveClassesNewSuccess(this, position, model)
                }, { throwable: Throwable ->
                    onLiveClassesNewError(this, position, query, cacheKey, throwable)
                })
        )
    }

    /**
     * Failures are tagged MY_SCHEDULE, through onMyScheduleError.
     */
    override fun fetchMyScheduleCard(query: String?, position: Int, cacheKey: String?) {
        // A missing query or cache key hides the schedule card here, before any request.
        if (query.isNullOrEmpty()|| cacheKey.isNullOrEmpty()){
            mvpView.hideCard(position)
            return
        }
        compositeDisposable.add(
            dataManager.getMyScheduleCard(buildQueryParams(query), cacheKey)
                .subscribeOn(schedulerProvider.io())
                .observeOn(schedulerProvider.ui())
                .subscribe({ model: DynamicScheduleCardResponseModel ->
                    onMyScheduleSuccess(this, position, model)
                }, { throwable: Throwable ->
                    onMyScheduleError(this, position, query, cacheKey, throwable)
                })
        )
    }

    /**
     * Loads the payment carousel card; failures are tagged PAYMENT_CAROUSEL_CARDS.
     */
    override fun fetchPaymentCarouselCard(query: String?, position: Int, cacheKey: String?) {
        if (query.isNullOrEmpty()|| cacheKey.isNullOrEmpty()){
            mvpView.hideCard(position)
            return
        }
        compositeDisposable.add(
            dataManager.getPaymentCarouselCard(buildQueryParams(query), cacheKey)
                .subscribeOn(schedulerProvider.io())
                .observeOn(schedulerProvider.ui())
                .subscribe({ model: PaymentCarouselBaseResponseModel ->
                    onPaymentCarouselSuccess(this, position, model)
                }, { throwable: Throwable ->
                    onPaymentCarouselError(this, position, query, cacheKey, throwable)
                })
        )
    }

    /**
     * Loads the stats card; failures are tagged STATS.
     */
    override fun fetchStatsCard(query: String?, position: Int, cacheKey: String?) {
        if (query.isNullOrEmpty()|| cacheKey.isNullOrEmpty()){
            mvpView.hideCard(position)
            return
        }
        compositeDisposable.add(
            dataManager.getStatsCard(buildQueryParams(query), cacheKey)
                .subscribeOn(schedulerProvider.io())
                .observeOn(schedulerProvider.ui())
                .subscribe({ model: StatsCardBaseResponseModel ->
                    onStatsCardSuccess(this, position, model)
                }, { throwable: Throwable ->
                    onStatsCardError(this, position, query, cacheKey, throwable)
                })
        )
    }

    /**
     * Loads the action carousel card; failures are tagged ACTION_CAROUSEL.
     */
    override fun fetchActionCarouselCard(query: String?, position: Int, cacheKey: String?) {
        if (query.isNullOrEmpty()|| cacheKey.isNullOrEmpty()){
            mvpView.hideCard(position)
            return
        }
        compositeDisposable.add(
            dataManager.getActionCarouselCard(buildQueryParams(query), cacheKey)
                .subscribeOn(schedulerProvider.io())
                .observeOn(schedulerProvider.ui())
                .subscribe({ model: ActionCarouselBaseResponseModel ->
                    onActionCarouselSuccess(this, position, model)
                }, { throwable: Throwable ->
                    onActionCarouselError(this, position, query, cacheKey, throwable)
                })
        )
    }

    /**
     * Loads the content carousel card. Its failures are tagged BANNER_CAROUSEL, and retryCall maps
     * that tag back here.
     */
    override fun fetchContentCarouselCard(query: String?, position: Int, cacheKey: String?) {
        if (query.isNullOrEmpty()|| cacheKey.isNullOrEmpty()){
            mvpView.hideCard(position)
            return
        }
        compositeDisposable.add(
            dataManager.getContentCarouselCard(buildQueryParams(query), cacheKey)
                .subscribeOn(schedulerProvider.io())
                .observeOn(schedulerProvider.ui())
                .subscribe({ model: ContentCarouselBaseResponseModel ->
                    onContentCarouselSuccess(this, position, model)
                }, { throwable: Throwable ->
                    onContentCarouselError(this, position, query, cacheKey, throwable)
                })
        )
    }

    /**
     * Loads the inline video card; failures are tagged JW_INLINE_LIST.
     */
    override fun fetchInlineVideoCard(query: String?, position: Int, cacheKey: String?) {
        if (query.isNullOrEmpty()|| cacheKey.isNullOrEmpty()){
            mvpView.hideCard(position)
            return
        }
        compositeDisposable.add(
            dataManager.getInlineVideoCard(buildQueryParams(query), cacheKey)
                .subscribeOn(schedulerProvider.io())
                .observeOn(schedulerProvider.ui())
                .subscribe({ model: InlineVideoResponseModel ->
                    onInlineVideoSuccess(this, position, model)
                }, { throwable: Throwable ->
                    onInlineVideoError(this, position, query, cacheKey, throwable)
                })
        )
    }

    /**
     * Loads the newer carousel card; failures are tagged COURSE_IMAGE_CAROUSEL_NEW.
     */
    override fun fetchCarouselCardNew(query: String?, position: Int, cacheKey: String?) {
        if (query.isNullOrEmpty()|| cacheKey.isNullOrEmpty()){
            mvpView.hideCard(position)
            return
        }
        compositeDisposable.add(
            dataManager.getCarouselCardNew(buildQueryParams(query), cacheKey)
                .subscribeOn(schedulerProvider.io())
                .observeOn(schedulerProvider.ui())
                .subscribe({ model: CarouselCardNewResponse ->
                    onCarouselCardNewSuccess(this, position, model)
                }, { throwable: Throwable ->
                    onCarouselCardNewError(this, position, query, cacheKey, throwable)
                })
        )
    }

    /**
     * Loads the course listing card; failures are tagged COURSE_LISTING_FILTER_SORT_1.
     */
    override fun fetchCourseListingCard(query: String?, position: Int, cacheKey: String?) {
        if (query.isNullOrEmpty()|| cacheKey.isNullOrEmpty()){
            mvpView.hideCard(position)
            return
        }
        compositeDisposable.add(
            dataManager.getCourseListingCard(buildQueryParams(query), cacheKey)
                .subscribeOn(schedulerProvider.io())
                .observeOn(schedulerProvider.ui())
                .subscribe({ model: CourseListingCardBaseResponseModel ->
                    onCourseListingSuccess(this, position, model)
                }, { throwable: Throwable ->
                    onCourseListingError(this, position, query, cacheKey, throwable)
                })
        )
    }

    /**
     * Loads the original live-classes card; failures are tagged LIVE.
     */
    override fun fetchLiveClassesCard(query: String?, position: Int, cacheKey: String?) {
        if (query.isNullOrEmpty()|| cacheKey.isNullOrEmpty()){
            mvpView.hideCard(position)
            return
        }
        compositeDisposable.add(
            dataManager.getLiveClassesCard(buildQueryParams(query), cacheKey)
                .subscribeOn(schedulerProvider.io())
                .observeOn(schedulerProvider.ui())
                .subscribe({ model: LiveClassesMainResponseModel ->
                    onLiveClassesSuccess(this, position, model)
                }, { throwable: Throwable ->
                    onLiveClassesError(this, position, query, cacheKey, throwable)
                })
        )
    }

    /**
     * Success goes to onCourseFeedbackSuccess. Failure goes to onCourseFeedbackError,
     * tagged FEEDBACK_CONTENT_RATING.
     */
    override fun fetchCourseFeedbackCard(query: String?, position: Int, cacheKey: String?) {
        // A missing query or cache key hides the feedback card with no request and no retry.
        if (query.isNullOrEmpty()|| cacheKey.isNullOrEmpty()){
            mvpView.hideCard(position)
            return
        }
        compositeDisposable.add(
            dataManager.getCourseFeedbackCard(buildQueryParams(query), cacheKey)
                .subscribeOn(schedulerProvider.io())
                .observeOn(schedulerProvider.ui())
                .subscribe({ model: CourseFeedbackBaseResponseModel ->
                    onCourseFeedbackSuccess(this, position, model)
                }, { throwable: Throwable ->
                    onCourseFeedbackError(this, position, query, cacheKey, throwable)
                })
        )
    }

    /**
     * Loads the star feedback card. Success goes to onFeedbackStarSuccess, and failures are tagged
     * FEEDBACK_STAR.
     */
    override fun fetchFeedbackCard(query: String?, position: Int, cacheKey: String?) {
        if (query.isNullOrEmpty()|| cacheKey.isNullOrEmpty()){
            mvpView.hideCard(position)
            return
        }
        compositeDisposable.add(
            dataManager.getFeedbackCard(buildQueryParams(query), cacheKey)
                .subscribeOn(schedulerProvider.io())
                .observeOn(schedulerProvider.ui())
                .subscribe({ model: FeedbackBaseResponseModel ->
                    onFeedbackStarSuccess(this, position, model)
                }, { throwable: Throwable ->
                    onFeedbackStarError(this, position, query, cacheKey, throwable)
                })
        )
    }

    /**
     * Loads the purchase-course card; failures are tagged PURCHASE_COURSE_DESIGN_CARD.
     */
    override fun fetchPurchaseCourseCard(query: String?, position: Int, cacheKey: String?) {
        if (query.isNullOrEmpty()|| cacheKey.isNullOrEmpty()){
            mvpView.hideCard(position)
            return
        }
        compositeDisposable.add(
            dataManager.getPurchaseCourseCard(buildQueryParams(query), cacheKey)
                .subscribeOn(schedulerProvider.io())
                .observeOn(schedulerProvider.ui())
                .subscribe({ model: PurchaseCourseResponseModel ->
                    onPurchaseCourseSuccess(this, position, model)
                }, { throwable: Throwable ->
                    onPurchaseCourseError(this, position, query, cacheKey, throwable)
                })
        )
    }

    // Re-issues the request that failed, identified by the tag it was reported with
    override fun retryCall(bundle: Bundle?, tag: String?) {
        // A null tag or bundle ends the retry with no request.
        tag ?: return
        bundle ?: return
        // QUERY and CACHE_KEY are read up front for the card branches. getString gives null for a
        // missing key, which the card fetchers treat as a missing query and answer by hiding the
        // card.
        val query = bundle.getString("QUERY")
        // Bundle.getInt gives 0 when POSITION is absent, so such a retry targets position 0.
        val position = bundle.getInt("POSITION")
        val cacheKey = bundle.getString("CACHE_KEY")
        // Every fixed tag reported by the handlers above has a branch here. A tag that matches no
        // branch, such as an unlisted cardType from fetchCommonCard, does nothing.
        when (tag) {
            "FETCH_HOME_CARDS_API" -> {
                // A missing FETCH_HOME_QUERY becomes an empty string, which fetchCards sends as it
                // is because it has no empty check.
                fetchCards (
                    bundle.getString(
                        "FETCH_HOME_QUERY",
                        ""
                    )
                )
            }
            // Each card branch passes the query, position and cache key stored by the error
            // handler, so the retried fetch repeats the failed one.
            CardTypes.CardType.TEXT_LIST.type -> {
                fetchTextListCard(query, position, cacheKey)
            }
            CardTypes.CardType.STAGGERED_TEXT.type -> {
                fetchStaggeredTextCard(query, position, cacheKey)
            }
            CardTypes.CardType.INFO_1.type -> {
                fetchInfoCard(query, position, cacheKey)
            }
            // FEEDBACK_CONTENT_RATING is the tag that onCourseFeedbackError reports for
            // fetchCourseFeedbackCard, so the retry goes back to that fetch.
            CardTypes.CardType.FEEDBACK_CONTENT_RATING.type -> {
                fetchCourseFeedbackCard(query, position, cacheKey)
            }
            CardTypes.CardType.FEEDBACK_STAR.type -> {
                fetchFeedbackCard(query, position, cacheKey)
            }
            CardTypes.CardType.COURSE_LISTING_FILTER_SORT_1.type -> {
                fetchCourseListingCard(query, position, cacheKey)
            }
            // CONTINUE goes to fetchContinueCard, the fetch that onContinueError serves.
            CardTypes.CardType.CONTINUE.type -> {
                fetchContinueCard(query, position, cacheKey)
            }
            CardTypes.CardType.FIXED.type -> {
                fetchFixedCard(query, position, cacheKey)
            }
            CardTypes.CardType.SHARE.type -> {
                fetchShareCard(query, position, cacheKey)
            }
            CardTypes.CardType.FOCUS_CONTENT.type -> {
                fetchFocusContentCard(query, position, cacheKey)
            }
            // COURSE_IMAGE_CAROUSEL_DESCRIPTION_TAG belongs to fetchCarouselFeaturedCard, whose
            // error handler reports it.
            CardTypes.CardType.COURSE_IMAGE_CAROUSEL_DESCRIPTION_TAG.type -> {
                fetchCarouselFeaturedCard(query, position, cacheKey)
            }
            CardTypes.CardType.LISTING_WITHOUT_FILTER_SORT.type -> {
                fetchListingWithoutFilterCard(query, position, cacheKey)
            }
            CardTypes.CardType.CAROUSEL_CARDS_WITH_TEXT_1.type -> {
                fetchCarouselCardsWithText(query, position, cacheKey)
            }
            CardTypes.CardType.PAYMENT_CAROUSEL_CARDS.type -> {
                fetchPaymentCarouselCard(query, position, cacheKey)
            }
            CardTypes.CardType.EMPTY_RESOURCE.type -> {
                fetchEmptyResourceCard(query, position, cacheKey)
            }
            CardTypes.CardType.STATS.type -> {
                fetchStatsCard(query, position, cacheKey)
            }
            CardTypes.CardType.ACTION_CAROUSEL.type -> {
                fetchActionCarouselCard(query, position, cacheKey)
            }
            CardTypes.CardType.CAROUSEL_EVENTS.type -> {
                fetchCarouselEventsCard(query, position, cacheKey)
            }
            // BANNER_CAROUSEL goes to fetchContentCarouselCard, matching onContentCarouselError.
            CardTypes.CardType.BANNER_CAROUSEL.type -> {
                fetchContentCarouselCard(query, position, cacheKey)
            }
            CardTypes.CardType.WEB_VIEW.type -> {
                fetchWebViewCard(query, position, cacheKey)
            }
            CardTypes.CardType.EZ_CREDIT.type -> {
                fetchEzCreditCard(query, position, cacheKey)
            }
            CardTypes.CardType.ONBOARDING_PROGESS.type -> {
                fetchOnboardingCard(query, position, cacheKey)
            }
            CardTypes.CardType.SHARE_APP_NEW.type -> {
                fetchShareAppCard(query, position, cacheKey)
            }
            CardTypes.CardType.GAMES_LISTING.type -> {
                fetchGamesCard(query, position, cacheKey)
            }
            CardTypes.CardType.SIMPLE_CTA_HEADING.type -> {
                fetchSimpleCtaCard(query, position, cacheKey)
            }
            CardTypes.CardType.LISTING_VIDEOS.type -> {
                fetchListingVideosCard(query, position, cacheKey)
            }
            CardTypes.CardType.COURSE_IMAGE_CAROUSEL_NEW.type -> {
                fetchCarouselCardNew(query, position, cacheKey)
            }
            CardTypes.CardType.STATS_TILES_CARD.type -> {
                fetchStatsTilesCard(query, position, cacheKey)
            }
            "FETCH_SCHEDULE_ITEMS_API" -> {
                // A missing FETCH_SCHEDULE_QUERY becomes an empty string, which is then looked up
                // in scheduleCallbacks like any other key.
                val itemsQuery = bundle.getString("FETCH_SCHEDULE_QUERY", "")
                // With no stored callback for the query, no request is made. A stored callback is
                // not removed by the retry, so a later failure can reuse it.
                scheduleCallbacks[itemsQuery]?.let { fetchScheduleItems(itemsQuery, it) }
            }
            // LIVE goes to the original fetchLiveClassesCard, and UPCOMING_LIVE_CLASSES below goes
            // to the newer fetch.
            CardTypes.CardType.LIVE.type -> {
                fetchLiveClassesCard(query, position, cacheKey)
            }
            CardTypes.CardType.UPCOMING_LIVE_CLASSES.type -> {
                fetchLiveClassesNewCard(query, position, cacheKey)
            }
            CardTypes.CardType.MY_SCHEDULE.type -> {
                fetchMyScheduleCard(query, position, cacheKey)
            }
            // JW_INLINE_LIST goes to fetchInlineVideoCard.
            CardTypes.CardType.JW_INLINE_LIST.type -> {
                fetchInlineVideoCard(query, position, cacheKey)
            }
            CardTypes.CardType.PURCHASE_COURSE_DESIGN_CARD.type -> {
                fetchPurchaseCourseCard(query, position, cacheKey)
            }
        }
    }

    /**
     * Builds the request body for every fetch here: the query string plus a variables object from
     * buildBaseParams. For example, query q with a student selected gives query set to q and
     * variables holding token and studentId. Without a selected student, variables holds only
     * token.
     */
    fun buildQueryParams(query: String?): JsonObject {
        return JsonObject().apply {
            addProperty("query", query)
            add("variables", buildBaseParams())
        }
    }

    /**
     * A new object is built for each request, so the token and student id are read when the
     * request is made.
     */
    fun buildBaseParams(): JsonObject {
        return JsonObject().apply {
            addProperty("token", dataManager.getAccessToken())
            // studentId is added only when isStudentSelected returns true; otherwise variables
            // carries only the token.
            if (isStudentSelected()) {
                // The id is sent as a string through toString, whatever type getStudentId returns.
                addProperty("studentId", dataManager.getStudentId().toString())
            }
        }
    }

    /**
     * Loads the listing card without filters; failures are tagged LISTING_WITHOUT_FILTER_SORT.
     */
    override fun fetchListingWithoutFilterCard(query: String?, position: Int, cacheKey: String?) {
        if (query.isNullOrEmpty()|| cacheKey.isNullOrEmpty()){
            mvpView.hideCard(position)
            return
        }
        compositeDisposable.add(
            dataManager.getListingWithoutFilterCard(buildQueryParams(query), cacheKey)
                .subscribeOn(schedulerProvider.io())
                .observeOn(schedulerProvider.ui())
                .subscribe({ model: ListingWithoutFilterBaseResponseModel ->
                    onListingWithoutFilterSuccess(this, position, model)
                }, { throwable: Throwable ->
                    onListingWithoutFilterError(this, position, query, cacheKey, throwable)
                })
        )
    }

    /**
     * Builds the body for updateSubCategories from the model's flags and sub-category list. With a
     * null model, the three flag properties are still added, with null values, and subCategoryList
     * is left out.
     */
    fun buildSubCategoryParams(model: SubCategoryModel?, position: Int): JsonObject {
        return JsonObject().apply {
            addProperty("addCategory", model?.addCategory)
            addProperty("addSubCategory", model?.addSubCategory)
            addProperty("editScreenName", model?.editScreenName)
            val subCategoryArray = JsonArray()
            // One JSON object per sub-category, each with id, parentId and isSelected, added in
            // list order. A null list adds nothing.
            model?.subCategoryList?.forEach { category ->
                JsonObject().apply {
                    addProperty("id", category.id)
                    addProperty("parentId", category.parentId)
                    addProperty("isSelected", position)
                }.also {
                    subCategoryArray.add(it)
                }
            }

            // subCategoryList is left out entirely when it would be empty, instead of being sent
            // as an empty array.
            if (subCategoryArray.size() > 0) {
                add("subCategoryList", subCategoryArray)
            }
        }
    }

    /**
     * Loads the fixed card; failures are tagged FIXED.
     */
    override fun fetchFixedCard(query: String?, position: Int, cacheKey: String?) {
        if (query.isNullOrEmpty()|| cacheKey.isNullOrEmpty()){
            mvpView.hideCard(position)
            return
        }
        compositeDisposable.add(
            dataManager.getFixedCard(buildQueryParams(query), cacheKey)
                .subscribeOn(schedulerProvider.io())
                .observeOn(schedulerProvider.ui())
                .subscribe({ model: FixedBaseResponseModel ->
                    onFixedSuccess(this, position, model)
                }, { throwable: Throwable ->
                    onFixedError(this, position, query, cacheKey, throwable)
                })
        )
    }

    /**
     * Loads the continue card; failures are tagged CONTINUE.
     */
    override fun fetchContinueCard(query: String?, position: Int, cacheKey: String?) {
        if (query.isNullOrEmpty()|| cacheKey.isNullOrEmpty()){
            mvpView.hideCard(position)
            return
        }
        compositeDisposable.add(
            dataManager.getContinueCard(buildQueryParams(query), cacheKey)
                .subscribeOn(schedulerProvider.io())
                .observeOn(schedulerProvider.ui())
                .subscribe({ model: ContinueBaseResponseModel ->
                    onContinueSuccess(this, position, model)
                }, { throwable: Throwable ->
                    onContinueError(this, position, query, cacheKey, throwable)
                })
        )
    }

    /**
     * Loads the focus-content card; failures are tagged FOCUS_CONTENT.
     */
    override fun fetchFocusContentCard(query: String?, position: Int, cacheKey: String?) {
        if (query.isNullOrEmpty()|| cacheKey.isNullOrEmpty()){
            mvpView.hideCard(position)
            return
        }
        compositeDisposable.add(
            dataManager.getFocusContentCard(buildQueryParams(query), cacheKey)
                .subscribeOn(schedulerProvider.io())
                .observeOn(schedulerProvider.ui())
                .subscribe({ model: FocusContentBaseResponseModel ->
                    onFocusContentSuccess(this, position, model)
                }, { throwable: Throwable ->
                    onFocusContentError(this, position, query, cacheKey, throwable)
                })
        )
    }

    /**
     * Loads the carousel-cards-with-text card; failures are tagged CAROUSEL_CARDS_WITH_TEXT_1.
     */
    override fun fetchCarouselCardsWithText(query: String?, position: Int, cacheKey: String?) {
        if (query.isNullOrEmpty()|| cacheKey.isNullOrEmpty()){
            mvpView.hideCard(position)
            return
        }
        compositeDisposable.add(
            dataManager.getCarouselCardsWithText(buildQueryParams(query), cacheKey)
                .subscribeOn(schedulerProvider.io())
                .observeOn(schedulerProvider.ui())
                .subscribe({ model: CarouselCardsWithTextBaseResponseModel ->
                    onCarouselCardsWithTextSuccess(this, position, model)
                }, { throwable: Throwable ->
                    onCarouselCardsWithTextError(this, position, query, cacheKey, throwable)
                })
        )
    }

    /**
     * Generic fetch for any card type. It uses one dataManager call and one response model for all
     * types, and uses cardType only as the error tag. Success goes to onCommonCardsSuccess
     * whatever the type.
     */
    override fun fetchCommonCard(cardType: String?, query: String?, position: Int, cacheKey: String?) {
        // The guard checks only query and cache key, so a null cardType still sends the request; a
        // failure is then reported with a null tag.
        if (query.isNullOrEmpty()|| cacheKey.isNullOrEmpty()){
            mvpView.hideCard(position)
            return
        }
        compositeDisposable.add(
            dataManager.getCommonCard(buildQueryParams(query), cacheKey)
                .subscribeOn(schedulerProvider.io())
                .observeOn(schedulerProvider.ui())
                .subscribe({ model: DynamicCardCommonResponseModel ->
                    onCommonCardsSuccess(this, position, model)
                }, { throwable: Throwable ->
                    onCommonCardsError(this, position, query, cacheKey, cardType, throwable)
                })
        )
    }
}
