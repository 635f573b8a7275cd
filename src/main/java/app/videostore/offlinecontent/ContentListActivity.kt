package app.videostore.offlinecontent

import android.net.ConnectivityManager
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.CheckBox
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.utils.CardTypes
import co.classplus.app.R
import co.classplus.app.data.model.notices.history.Attachment
import co.classplus.app.data.model.videostore.content.BatchContentModel
import co.classplus.app.data.model.videostore.content.ContentBaseModel
import co.classplus.app.ui.base.BaseActivity
import io.reactivex.disposables.CompositeDisposable
import java.io.File

/** A course's content, a page at a time: open items, keep them offline, buy the course. */
class ContentListActivity : BaseActivity(), ContentListView, ContentDownloadController {
    private lateinit var contentPresenter: OfflineContentPresenterImpl<ContentListView>
    private val items = ArrayList<ContentBaseModel>()
    private val adapter = ContentAdapter()
    private var optionsItem: ContentBaseModel? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_content_list)
        contentPresenter = OfflineContentPresenterImpl(dataManager, schedulerProvider, CompositeDisposable())
        contentPresenter.onAttach(this)
        val list = findViewById<RecyclerView>(R.id.rv_content)
        list.layoutManager = LinearLayoutManager(this)
        list.adapter = adapter
        list.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                if (!recyclerView.canScrollVertically(1) && contentPresenter.hasMorePages && !contentPresenter.isLoading()) loadPage()
            }
        })
        click(R.id.btn_load) {
            contentPresenter.resetPagination()
            items.clear()
            adapter.notifyDataSetChanged()
            loadPage()
        }
        click(R.id.btn_buy) {
            contentPresenter.purchaseCourse(
                input(R.id.et_order_id), input(R.id.et_transaction_id), input(R.id.et_amount).toLongOrNull() ?: 0,
                findViewById<CheckBox>(R.id.cb_set_default).isChecked, input(R.id.et_state), input(R.id.et_state_key).ifEmpty { null }
            )
        }
    }

    override fun onDestroy() {
        contentPresenter.onDetach()
        super.onDestroy()
    }

    private fun folderId() = input(R.id.et_folder_id).toIntOrNull() ?: -1

    private fun loadPage() {
        contentPresenter.selectedState = input(R.id.et_state).ifEmpty { null }
        contentPresenter.loadContentList(folderId(), getSelectedCourseId()?.toInt(), if (findViewById<CheckBox>(R.id.cb_free_only).isChecked) 1 else 0)
    }

    private fun downloadAttachment(item: ContentBaseModel, attachment: Attachment) {
        val url = attachment.url.orEmpty()
        val target = File(File(filesDir, "downloads"), Uri.parse(url).lastPathSegment ?: item.id.toString())
        AttachmentDownloader.download(url, target, DownloadResultHandler(this, item, this, attachment))
    }

    override fun getPresenter(): OfflineContentPresenter<ContentListView> = contentPresenter

    override fun getCourseId(): Int = getSelectedCourseId()?.toInt() ?: -1

    override fun getSelectedCourseId(): Long? = input(R.id.et_course_id).toLongOrNull()

    override fun showProgress() {
        findViewById<View>(R.id.pb_content).visibility = View.VISIBLE
    }

    override fun hideProgress() {
        findViewById<View>(R.id.pb_content).visibility = View.GONE
    }

    override fun onContentListLoaded(model: BatchContentModel?) {
        items.addAll(model?.contentList.orEmpty())
        adapter.notifyDataSetChanged()
    }

    override fun showErrorMessage(msg: String?) = showToast(msg)

    override fun closeActivity() = finish()

    override fun isContentEmpty() = items.isEmpty()

    override fun isLoading() = contentPresenter.isLoading()

    override fun openContentItem(position: Int, item: ContentBaseModel, contentType: Long, folderName: String?) {
        show(R.id.tv_opened, getString(R.string.content_opened, item.name))
        contentPresenter.logContentView(getCourseId(), item.id, item.contentType)
        trackContentEvent(getCourseId(), item.id.toLong(), item.contentType, folderName)
        if (contentType == CardTypes.ContentType.DOCUMENT.value.toLong()) {
            item.attachments?.firstOrNull()?.let { downloadAttachment(item, it) }
        }
    }

    override fun showPaymentSheet(coupon: String?, show: Boolean) {
        show(R.id.tv_coupon, coupon)
        findViewById<View>(R.id.ll_payment_sheet).visibility = if (show) View.VISIBLE else View.GONE
    }

    @Suppress("DEPRECATION")
    override fun isConnected() =
        (getSystemService(CONNECTIVITY_SERVICE) as ConnectivityManager).activeNetworkInfo?.isConnected == true

    override fun showDownloadOptions(title: String?, isDownloaded: Boolean) {
        val item = optionsItem ?: return
        AlertDialog.Builder(this)
            .setTitle(title)
            .setPositiveButton(if (isDownloaded) R.string.content_delete_download else R.string.keep_offline) { _, _ ->
                if (isDownloaded) contentPresenter.deleteDownloadedContent(item.id.toString())
                else contentPresenter.downloadContentOffline(item, getCourseId())
                adapter.notifyDataSetChanged()
            }
            .setNegativeButton(android.R.string.cancel, null)
            .show()
    }

    override fun trackContentEvent(courseId: Int, contentId: Long, contentType: Int, eventName: String?) =
        contentPresenter.postCourseEvent(courseId, contentId.toInt(), contentType, folderId())

    override fun showPurchaseSuccess() {
        show(R.id.tv_purchase_status, getString(R.string.course_purchased))
    }

    private inner class ContentAdapter : RecyclerView.Adapter<ContentAdapter.Holder>() {
        inner class Holder(view: View) : RecyclerView.ViewHolder(view)

        override fun getItemCount() = items.size

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
            Holder(LayoutInflater.from(parent.context).inflate(R.layout.item_content, parent, false))

        override fun onBindViewHolder(holder: Holder, position: Int) {
            val item = items[position]
            val status = contentPresenter.getContentStatus(item.id.toString())
            val row = holder.itemView
            row.findViewById<TextView>(R.id.tv_content_name).text = item.name
            row.findViewById<TextView>(R.id.tv_content_status).text =
                if (status == -1) getString(R.string.content_not_kept) else getString(R.string.content_kept, status)
            row.findViewById<Button>(R.id.btn_open).setOnClickListener {
                openContentItem(holder.adapterPosition, item, item.contentType.toLong(), null)
            }
            row.findViewById<Button>(R.id.btn_download).setOnClickListener {
                optionsItem = item
                showDownloadOptions(item.name, status != -1)
            }
        }
    }
}
