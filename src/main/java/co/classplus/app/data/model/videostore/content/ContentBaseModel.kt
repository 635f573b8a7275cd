/*
 * Holds one content item as mutable fields. id, contentType and durationInMiliSecond default to
 * zero; everything else defaults to null.
 */
package co.classplus.app.data.model.videostore.content

import co.classplus.app.data.model.notices.history.Attachment

/** One item of a course's content: a video, a document or a folder. */
class ContentBaseModel {
    var id: Int = 0
    var name: String? = null
    var description: String? = null
    var contentType: Int = 0
    var status: Int? = null
    /**
     * duration is text and durationInMiliSecond is a Long in milliseconds. Nothing here keeps the
     * two in step.
     */
    var duration: String? = null
    var durationInMiliSecond: Long = 0
    var url: String? = null
    var vidKey: String? = null
    var courseName: String? = null
    var expiryDate: String? = null
    var host: String? = null
    var lastSeek: Long? = null
    var videoCountAvailable: Int? = null
    var videoDurationAvailable: Long? = null
    var videoMaxDuration: Long? = null
    var videoMaxCount: Int? = null
    var securedDownloads: Int? = null
    var isAllowOutSideAppPdfDownload: Int? = null
    var attachments: List<Attachment>? = null
}
