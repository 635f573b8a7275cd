package app.videostore.offlinecontent

import app.base.MvpView2
import co.classplus.app.data.model.videostore.content.BatchContentModel

/** The content screen as the presenter drives it. */
interface ContentListView : MvpView2, OfflineContentView {
    fun showProgress()
    fun hideProgress()
    fun onContentListLoaded(model: BatchContentModel?)
    fun showErrorMessage(msg: String?)
}
