package app.wellenia

import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import app.data.DataManager
import app.utils.CardTypes.CardType
import app.wellenia.presenter.WelleNiaPresenter
import app.wellenia.presenter.WelleNiaView
import co.classplus.app.R
import co.classplus.app.data.model.common.deeplink.DeeplinkModel
import co.classplus.app.data.model.wellenia.CardDataModel
import co.classplus.app.data.model.wellenia.cards.HomeCardModel
import co.classplus.app.data.model.wellenia.courseIn.SubCategory
import co.classplus.app.data.model.wellenia.courseIn.SubCategoryModel
import co.classplus.app.data.model.wellenia.liveClasses.LiveClassesModelNew
import co.classplus.app.data.model.wellenia.purchaseCourse.PurchaseCourseDataModel
import co.classplus.app.data.model.wellenia.revampModels.DynamicCardCommonDataModel
import co.classplus.app.data.model.wellenia.revampModels.DynamicMyScheduleCardDataModel
import co.classplus.app.data.model.wellenia.statsTilesCards.StatsTilesData
import co.classplus.app.ui.base.BaseActivity
import com.google.gson.Gson
import io.reactivex.disposables.CompositeDisposable

/** The home screen: one slot per card, each showing its content (as JSON) or hidden. */
class HomeActivity : BaseActivity(), WelleNiaView {
    private lateinit var presenter: WelleNiaPresenter<WelleNiaView>
    private lateinit var slots: LinearLayout
    private lateinit var progress: ProgressBar
    private val gson = Gson()

    /** Each card kind's fetch; kinds not named here are common cards. */
    private val fetches: Map<String, (String?, Int, String?) -> Unit> by lazy {
        mapOf(
            CardType.TEXT_LIST.type to presenter::fetchTextListCard,
            CardType.STAGGERED_TEXT.type to presenter::fetchStaggeredTextCard,
            CardType.INFO_1.type to presenter::fetchInfoCard,
            CardType.FEEDBACK_CONTENT_RATING.type to presenter::fetchCourseFeedbackCard,
            CardType.FEEDBACK_STAR.type to presenter::fetchFeedbackCard,
            CardType.COURSE_LISTING_FILTER_SORT_1.type to presenter::fetchCourseListingCard,
            CardType.CONTINUE.type to presenter::fetchContinueCard,
            CardType.FIXED.type to presenter::fetchFixedCard,
            CardType.SHARE.type to presenter::fetchShareCard,
            CardType.FOCUS_CONTENT.type to presenter::fetchFocusContentCard,
            CardType.COURSE_IMAGE_CAROUSEL_DESCRIPTION_TAG.type to presenter::fetchCarouselFeaturedCard,
            CardType.LISTING_WITHOUT_FILTER_SORT.type to presenter::fetchListingWithoutFilterCard,
            CardType.CAROUSEL_CARDS_WITH_TEXT_1.type to presenter::fetchCarouselCardsWithText,
            CardType.PAYMENT_CAROUSEL_CARDS.type to presenter::fetchPaymentCarouselCard,
            CardType.EMPTY_RESOURCE.type to presenter::fetchEmptyResourceCard,
            CardType.STATS.type to presenter::fetchStatsCard,
            CardType.ACTION_CAROUSEL.type to presenter::fetchActionCarouselCard,
            CardType.CAROUSEL_EVENTS.type to presenter::fetchCarouselEventsCard,
            CardType.BANNER_CAROUSEL.type to presenter::fetchContentCarouselCard,
            CardType.WEB_VIEW.type to presenter::fetchWebViewCard,
            CardType.EZ_CREDIT.type to presenter::fetchEzCreditCard,
            CardType.ONBOARDING_PROGESS.type to presenter::fetchOnboardingCard,
            CardType.SHARE_APP_NEW.type to presenter::fetchShareAppCard,
            CardType.GAMES_LISTING.type to presenter::fetchGamesCard,
            CardType.SIMPLE_CTA_HEADING.type to presenter::fetchSimpleCtaCard,
            CardType.LISTING_VIDEOS.type to presenter::fetchListingVideosCard,
            CardType.COURSE_IMAGE_CAROUSEL_NEW.type to presenter::fetchCarouselCardNew,
            CardType.STATS_TILES_CARD.type to presenter::fetchStatsTilesCard,
            CardType.LIVE.type to presenter::fetchLiveClassesCard,
            CardType.UPCOMING_LIVE_CLASSES.type to presenter::fetchLiveClassesNewCard,
            CardType.JW_INLINE_LIST.type to presenter::fetchInlineVideoCard,
            CardType.PURCHASE_COURSE_DESIGN_CARD.type to presenter::fetchPurchaseCourseCard,
            CardType.MY_SCHEDULE.type to presenter::fetchMyScheduleCard,
        )
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_home)
        slots = findViewById(R.id.home_cards)
        progress = findViewById(R.id.home_progress)
        presenter = WelleNiaPresenter(dataManager, schedulerProvider, CompositeDisposable())
        presenter.onAttach(this)
        findViewById<TextView>(R.id.home_user_type).setText(
            if (presenter.getUserType() == DataManager.USER_TYPE_TUTOR) R.string.home_user_tutor else R.string.home_user_student
        )
        findViewById<Button>(R.id.home_save_categories).setOnClickListener { saveCategories() }
        presenter.fetchSafetyNetConfig(getString(R.string.home_safety_net_query), getString(R.string.home_safety_net_cache_key))
        presenter.fetchCards(getString(R.string.home_query))
    }

    override fun onDestroy() {
        presenter.onDetach()
        super.onDestroy()
    }

    private fun saveCategories() {
        val category = findViewById<EditText>(R.id.home_category).text.toString()
        val subCategories = findViewById<EditText>(R.id.home_sub_categories).text.split(',')
            .mapNotNull { it.trim().toIntOrNull() }
            .map { SubCategory(it, category.toIntOrNull()) }
        progress.visibility = View.VISIBLE
        presenter.updateSubCategories(
            DeeplinkModel(category),
            SubCategoryModel(subCategoryList = subCategories),
            if (findViewById<CheckBox>(R.id.home_sub_categories_selected).isChecked) 1 else 0
        )
    }

    override fun hideProgressDialog() {
        progress.visibility = View.GONE
    }

    override fun onSubCategoriesUpdated() = showToast(R.string.home_categories_saved)

    override fun onCardsFetched(cards: ArrayList<HomeCardModel>?, isFromRenderedData: Boolean?) {
        slots.removeAllViews()
        cards.orEmpty().forEachIndexed { position, card ->
            slots.addView(TextView(this))
            val fetch = fetches[card.type]
            if (fetch != null) fetch(card.query, position, card.cacheKey)
            else presenter.fetchCommonCard(card.type, card.query, position, card.cacheKey)
        }
    }

    override fun hideCard(position: Int) {
        slots.getChildAt(position).visibility = View.GONE
    }

    private fun slot(position: Int) = slots.getChildAt(position) as TextView

    private fun showCard(data: CardDataModel, position: Int) {
        slot(position).text = gson.toJson(data)
        slot(position).visibility = View.VISIBLE
    }

    override fun onMyScheduleLoaded(data: DynamicMyScheduleCardDataModel, position: Int, newPosition: Int?) {
        showCard(data, position)
        presenter.fetchScheduleItems(data.itemsQuery.orEmpty()) { items ->
            slot(position).append(
                "\n" + if (items.responseStatus == 0) gson.toJson(items.data) else getString(R.string.home_schedule_failed)
            )
        }
    }

    override fun onCommonCardLoaded(data: DynamicCardCommonDataModel, position: Int, newPosition: Int?) = showCard(data, position)
    override fun onLiveClassesNewLoaded(data: LiveClassesModelNew, position: Int, newPosition: Int?) = showCard(data, position)
    override fun onStatsTilesLoaded(data: StatsTilesData, position: Int, newPosition: Int?) = showCard(data, position)
    override fun onPurchaseCourseLoaded(data: PurchaseCourseDataModel, position: Int, newPosition: Int?) = showCard(data, position)
    override fun onContentCarouselLoaded(data: CardDataModel, position: Int, newPosition: Int?) = showCard(data, position)
    override fun onContinueLoaded(data: CardDataModel, position: Int, newPosition: Int?) = showCard(data, position)
    override fun onInfoLoaded(data: CardDataModel, position: Int, newPosition: Int?) = showCard(data, position)
    override fun onActionCarouselLoaded(data: CardDataModel, position: Int, newPosition: Int?) = showCard(data, position)
    override fun onPaymentCarouselLoaded(data: CardDataModel, position: Int, newPosition: Int?) = showCard(data, position)
    override fun onStatsLoaded(data: CardDataModel, position: Int, newPosition: Int?) = showCard(data, position)
    override fun onCarouselFeaturedLoaded(data: CardDataModel, position: Int, newPosition: Int?) = showCard(data, position)
    override fun onStaggeredTextLoaded(data: CardDataModel, position: Int, newPosition: Int?) = showCard(data, position)
    override fun onLiveClassesLoaded(data: CardDataModel, position: Int, newPosition: Int?) = showCard(data, position)
    override fun onEmptyResourceLoaded(data: CardDataModel, position: Int, newPosition: Int?) = showCard(data, position)
    override fun onWebViewLoaded(data: CardDataModel, position: Int, newPosition: Int?) = showCard(data, position)
    override fun onSimpleCtaLoaded(data: CardDataModel, position: Int, newPosition: Int?) = showCard(data, position)
    override fun onListingVideosLoaded(data: CardDataModel, position: Int, newPosition: Int?) = showCard(data, position)
    override fun onShareAppLoaded(data: CardDataModel, position: Int, newPosition: Int?) = showCard(data, position)
    override fun onGamesLoaded(data: CardDataModel, position: Int, newPosition: Int?) = showCard(data, position)
    override fun onInlineVideoLoaded(data: CardDataModel, position: Int, newPosition: Int?) = showCard(data, position)
    override fun onCarouselCardNewLoaded(data: CardDataModel, position: Int, newPosition: Int?) = showCard(data, position)
    override fun onCourseListingLoaded(data: CardDataModel, position: Int, newPosition: Int?) = showCard(data, position)
    override fun onCarouselEventsLoaded(data: CardDataModel, position: Int, newPosition: Int?) = showCard(data, position)
    override fun onEzCreditLoaded(data: CardDataModel, position: Int, newPosition: Int?) = showCard(data, position)
    override fun onOnboardingLoaded(data: CardDataModel, position: Int, newPosition: Int?) = showCard(data, position)
    override fun onCourseFeedbackLoaded(data: CardDataModel, position: Int, newPosition: Int?) = showCard(data, position)
    override fun onTextListLoaded(data: CardDataModel, position: Int, newPosition: Int?) = showCard(data, position)
    override fun onFocusContentLoaded(data: CardDataModel, position: Int, newPosition: Int?) = showCard(data, position)
    override fun onListingWithoutFilterLoaded(data: CardDataModel, position: Int, newPosition: Int?) = showCard(data, position)
    override fun onShareLoaded(data: CardDataModel, position: Int, newPosition: Int?) = showCard(data, position)
    override fun onCarouselCardsWithTextLoaded(data: CardDataModel, position: Int, newPosition: Int?) = showCard(data, position)
    override fun onFixedLoaded(data: CardDataModel, position: Int, newPosition: Int?) = showCard(data, position)
    override fun onFeedbackLoaded(data: CardDataModel, position: Int, newPosition: Int?) = showCard(data, position)
}
