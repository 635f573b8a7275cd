package co.classplus.app.data.model.videostore.overview

/** The answer to publishing or unpublishing a course; the model asks for the publish modal. */
class PublishUnpublishResponse(
    val message: String? = null,
    val publishUnpublishModel: PublishUnpublishModel? = null
) {
    class PublishUnpublishModel(val isOpenModal: Boolean = false)
}
