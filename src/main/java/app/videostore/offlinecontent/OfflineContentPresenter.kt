/*
 * Declares the presenter contract for a paged content list and its offline copies. It covers page
 * loading, saving, deleting and reading the status of stored items, and logging views and course
 * events. `resetPagination` restarts paging, while `hasMorePages` and `isLoading` report paging
 * state.
 */
package app.videostore.offlinecontent

import co.classplus.app.data.model.videostore.content.ContentBaseModel
import app.base.MvpView2
import app.base.MvpView

interface OfflineContentPresenter<V : MvpView2> : MvpView<V> {

    fun loadContentList(folderId: Int, courseId: Int?, isFreeContent: Int?)
    fun downloadContentOffline(contentBaseModel: ContentBaseModel, courseId: Int, filePath: String? = null)
    fun getContentStatus(contentId: String): Int
    fun deleteDownloadedContent(contentId: String)
    fun logContentView(courseId: Int, contentId: Int, contentType: Int)
    fun postCourseEvent(courseId: Int, contentId: Int, contentType: Int, folderId: Int)
    fun resetPagination()
    val hasMorePages: Boolean
    var selectedState: String?

    fun isLoading(): Boolean
}
