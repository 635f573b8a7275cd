package app.utils

/** The app's constants: content types, statuses, login modes and the home screen's card kinds. */
object CardTypes {
    enum class Status(val value: Int) {
        INVALID(-1), YES(1)
    }

    enum class ContentType(val value: Int) {
        VIDEO(1), DOCUMENT(2)
    }

    enum class LoginMode(val type: Int) {
        MODE_LOGGED_IN(1)
    }

    /** The home screen's card kinds, by the type string the server names them with. */
    enum class CardType(val type: String) {
        TEXT_LIST("TEXT_LIST"),
        STAGGERED_TEXT("STAGGERED_TEXT"),
        INFO_1("INFO_1"),
        FEEDBACK_CONTENT_RATING("FEEDBACK_CONTENT_RATING"),
        FEEDBACK_STAR("FEEDBACK_STAR"),
        COURSE_LISTING_FILTER_SORT_1("COURSE_LISTING_FILTER_SORT_1"),
        CONTINUE("CONTINUE"),
        FIXED("FIXED"),
        SHARE("SHARE"),
        FOCUS_CONTENT("FOCUS_CONTENT"),
        COURSE_IMAGE_CAROUSEL_DESCRIPTION_TAG("COURSE_IMAGE_CAROUSEL_DESCRIPTION_TAG"),
        LISTING_WITHOUT_FILTER_SORT("LISTING_WITHOUT_FILTER_SORT"),
        CAROUSEL_CARDS_WITH_TEXT_1("CAROUSEL_CARDS_WITH_TEXT_1"),
        PAYMENT_CAROUSEL_CARDS("PAYMENT_CAROUSEL_CARDS"),
        EMPTY_RESOURCE("EMPTY_RESOURCE"),
        STATS("STATS"),
        ACTION_CAROUSEL("ACTION_CAROUSEL"),
        CAROUSEL_EVENTS("CAROUSEL_EVENTS"),
        BANNER_CAROUSEL("BANNER_CAROUSEL"),
        WEB_VIEW("WEB_VIEW"),
        EZ_CREDIT("EZ_CREDIT"),
        ONBOARDING_PROGESS("ONBOARDING_PROGESS"),
        SHARE_APP_NEW("SHARE_APP_NEW"),
        GAMES_LISTING("GAMES_LISTING"),
        SIMPLE_CTA_HEADING("SIMPLE_CTA_HEADING"),
        LISTING_VIDEOS("LISTING_VIDEOS"),
        COURSE_IMAGE_CAROUSEL_NEW("COURSE_IMAGE_CAROUSEL_NEW"),
        STATS_TILES_CARD("STATS_TILES_CARD"),
        LIVE("LIVE"),
        UPCOMING_LIVE_CLASSES("UPCOMING_LIVE_CLASSES"),
        JW_INLINE_LIST("JW_INLINE_LIST"),
        PURCHASE_COURSE_DESIGN_CARD("PURCHASE_COURSE_DESIGN_CARD"),
        MY_SCHEDULE("MY_SCHEDULE")
    }
}
