/*
 * Declares the callbacks a content screen offers: closing, loading and connectivity checks,
 * opening items, the payment and download sheets, event tracking, the selected course id and
 * purchase success.
 */
package app.videostore.offlinecontent

import co.classplus.app.data.model.videostore.content.ContentBaseModel

interface OfflineContentView {
    fun closeActivity()
    fun isContentEmpty(): Boolean
    fun showLoading()
    fun isLoading(): Boolean
    fun openContentItem(position: Int, item: ContentBaseModel, contentType: Long, folderName: String?)
    fun showPaymentSheet(coupon: String?, show: Boolean)
    fun isConnected():Boolean
    fun showDownloadOptions( title: String?,  isDownloaded: Boolean)
    fun trackContentEvent(courseId: Int, contentId: Long, contentType: Int, eventName: String?)
    fun getSelectedCourseId(): Long?
    fun showPurchaseSuccess()
}
