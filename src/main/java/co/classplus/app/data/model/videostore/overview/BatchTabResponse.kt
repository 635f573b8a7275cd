package co.classplus.app.data.model.videostore.overview

/** The batch a course is linked to, shown on the course's batch tab. */
class BatchTabResponse(val data: BatchTab? = null) {
    class BatchTab(val batchCode: String? = null, val name: String? = null)
}
