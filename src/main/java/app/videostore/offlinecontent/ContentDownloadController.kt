package app.videostore.offlinecontent

/** The screen that starts attachment downloads: its presenter and the course shown. */
interface ContentDownloadController {
    fun getPresenter(): OfflineContentPresenter<ContentListView>
    fun getCourseId(): Int
}
