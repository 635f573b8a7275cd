package co.classplus.app.data.model.notices.history

/** A file attached to a content item. */
class Attachment {
    var url: String? = null
}
