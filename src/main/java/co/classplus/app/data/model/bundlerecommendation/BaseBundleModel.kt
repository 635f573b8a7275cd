package co.classplus.app.data.model.bundlerecommendation

import co.classplus.app.data.model.videostore.overview.GraphQlError

/** A bundle of courses sold together: its fields under data (empty when there is none), or the errors. */
class BaseBundleModel {
    var data: Map<String, Any?>? = null
    var errors: List<GraphQlError>? = null
}
