package co.classplus.app.data.model.videostore.overview

import co.classplus.app.data.model.videostore.content.ContentBaseModel
import com.google.gson.annotations.SerializedName

/** The course overview answer. */
class GetOverviewModel {
    @SerializedName("data")
    var overviewModel: OverViewModel? = null

    /** A course as its overview page shows it; relatedCoursesUrl lists courses like it. */
    class OverViewModel {
        var id: Int = 0
        var name: String? = null
        var description: String? = null
        var price: Int = 0
        var isLiked: Int = 0
        var relatedCoursesUrl: String? = null
        var contents: List<ContentBaseModel>? = null
        var isPublished: Boolean = false
        var isFeatured: Boolean = false
        var resellPermissions: Map<String, Int>? = null
    }

    /** The states a course can be bought in, and the one the user chose as default. */
    class States {
        var states: List<State>? = null
        var defaultState: State? = null
    }

    class State {
        var key: String? = null
        var name: String? = null
    }
}
