package co.classplus.app.data.model.videostore.content

/** One page of a course's content. */
class BatchContentResponse {
    var batchContentModel: BatchContentModel? = null
}

class BatchContentModel {
    var contentList: List<ContentBaseModel>? = null
}
