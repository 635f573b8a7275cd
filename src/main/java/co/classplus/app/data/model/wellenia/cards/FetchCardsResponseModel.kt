package co.classplus.app.data.model.wellenia.cards

/** The home screen's cards, in the order they are shown. */
class FetchCardsResponseModel(val data: FetchCardsData? = null) {
    class FetchCardsData(val withAuth: WithAuth? = null, val isFromRenderedData: Boolean? = null)

    class WithAuth(val cards: ArrayList<HomeCardModel>? = null)
}

/** One card of the home screen: its kind, and the query and cache key its content is fetched with. */
class HomeCardModel(val type: String? = null, val query: String? = null, val cacheKey: String? = null)
