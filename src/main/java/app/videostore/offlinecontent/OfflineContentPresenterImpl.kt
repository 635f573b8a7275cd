/*
 * Drives a paged content list and the offline copies of its items. `loadContentList` fetches
 * `pageSize` items from `pageOffset` and advances the offset only when a full page arrives;
 * `resetPagination` rewinds it. Failed calls go to `handleError` or `handleSilentError` with a
 * Bundle of their arguments and a tag. `retryFailedRequest` reads that Bundle back to repeat the
 * matching call. `downloadContentOffline` turns a ContentBaseModel into an OfflineContentItem
 * through `buildDownloadModel` and stores it via the DataManager. Network calls run on the io
 * scheduler, deliver on the ui scheduler and are added to the shared CompositeDisposable.
 */
package app.videostore.offlinecontent

import android.os.Build
import android.os.Bundle
import co.classplus.app.data.model.videostore.content.ContentBaseModel
import co.classplus.app.data.network.retrofit.RetrofitException
import co.classplus.app.ui.base.BasePresenter
import app.data.DataManager
import app.data.database.model.OfflineContentItem
import app.utils.CardTypes
import app.utils.DateUtils
import app.utils.rx.SchedulerProvider
import com.google.gson.JsonObject
import io.reactivex.disposables.CompositeDisposable
import javax.inject.Inject

class OfflineContentPresenterImpl<V : ContentListView> @Inject constructor(
    dataManager: DataManager,
    schedulerProvider: SchedulerProvider,
    compositeDisposable: CompositeDisposable
) : BasePresenter<V>(dataManager, schedulerProvider, compositeDisposable), OfflineContentPresenter<V> {

    /**
     * Offset of the next page to request; it grows by `pageSize` after each full page and goes
     * back to 0 only through `resetPagination`.
     */
    private var pageOffset = 0
    private val pageSize = 20
    /**
     * Cleared once a page returns fewer than `pageSize` items.
     */
    override var hasMorePages = true
    /**
     * Set when `loadContentList` starts and cleared only in its callbacks that run while the view
     * is attached.
     */
    private var isLoading = false
    /**
     * Sent as the state filter on every content page request.
     */
    override var selectedState: String? = null

    /**
     * Both the success and error results are discarded, so a failed access log is neither shown
     * nor retried.
     */
    override fun logContentView(courseId: Int, contentId: Int, contentType: Int) {

        val params = JsonObject().apply {
            addProperty("courseId", courseId)
            addProperty("contentId", contentId)
            addProperty("deviceName", Build.MODEL)
            addProperty("contentType", contentType)
        }

        getCompositeDisposable().add(getDataManager().postContentAccessLog(getDataManager().getAccessToken(), params)
                .subscribeOn(getSchedulerProvider().io())
        .observeOn(getSchedulerProvider().ui())
            .subscribe({ }, { }))
    }

    /**
     * On failure the four arguments are stored under API_POST_COURSE_EVENT so `retryFailedRequest`
     * can repeat the call, and the error goes to `handleSilentError` rather than `handleError`.
     */
    override fun postCourseEvent(courseId: Int, contentId: Int, contentType: Int, folderId: Int) {
        val params = buildCourseEventParams(folderId, contentId, contentType)

        getCompositeDisposable().add(getDataManager().postCourseEvent(getDataManager().getAccessToken(), courseId, params)
            .subscribeOn(getSchedulerProvider().io())
            .observeOn(getSchedulerProvider().ui())
            .subscribe({ if (!isViewAttached()) return@subscribe},
                { throwable ->
                    if (!isViewAttached()) return@subscribe
                    val options = Bundle().apply {
                        putInt("PARAM_COURSE_ID", courseId)
                        putInt("PARAM_FOLDER_ID", folderId)
                        putInt("PARAM_CONTENT_ID", contentId)
                        putInt("PARAM_CONTENT_TYPE", contentType)
                    }

                    handleSilentError(throwable as? RetrofitException, options, "API_POST_COURSE_EVENT")
                }
            )
        )
    }

    /**
     * Builds the request body only; `courseId` is passed to the data manager as a separate
     * argument.
     */
    fun buildCourseEventParams(folderId: Int, contentId: Int, contentType: Int): JsonObject {
        val params = JsonObject()
        params.addProperty("folderId", folderId)
        params.addProperty("contentId", contentId)
        params.addProperty("contentType", contentType)
        return params
    }


    /**
     * Example with `pageSize` 20 and offset 0: a page of 20 items keeps `hasMorePages` true and
     * moves the offset to 20, then a page of 7 items clears `hasMorePages` and leaves the offset
     * at 20.
     */
    override fun loadContentList(folderId: Int, courseId: Int?, isFreeContent: Int?) {
        isLoading = true
        getView().showProgress()

        getCompositeDisposable().add(getDataManager().getBatchContent(
                getDataManager().getAccessToken(),
                if (folderId == -1) null else folderId,
                pageSize,
                pageOffset,
                selectedState,
                 courseId,
                isFreeContent?.takeIf { it == 1 }
            ).subscribeOn(getSchedulerProvider().io())
            .observeOn(getSchedulerProvider().ui())
            .subscribe({ response ->
                if (!isViewAttached()) return@subscribe
                isLoading = false
                getView().hideProgress()

           // The response must carry a non-null `batchContentModel` and `contentList`, since `!!`
           // throws otherwise.
           val contentSize = response.batchContentModel!!.contentList!!.size
                    hasMorePages = contentSize >= pageSize
                    if (hasMorePages) {
                        pageOffset+= pageSize
                    }
                    getView().onContentListLoaded(response.batchContentModel)

            }, { throwable ->
                if (!isViewAttached()) return@subscribe
                isLoading = false
                getView().hideProgress()

                // A 406 error shows the server's message and is not stored for retry. Other errors
                // save the arguments, adding the course and free-content keys only when non-null,
                // so a retry restores the nulls.
                if (throwable is RetrofitException && throwable.getErrorCode() == 406) {
                    getView().showErrorMessage(throwable.getErrorMessage())
                } else {
                    val options = Bundle().apply {
                        putInt("PARAM_FOLDER_ID", folderId)
                        courseId?.let { putInt("PARAM_COURSE_ID", it) }
                        isFreeContent?.let { putInt("PARAM_IS_FREE_CONTENT", it) }
                    }
                    handleError(throwable as? RetrofitException, options, "API_GET_CONTENT")
                }
            }))
    }

    /**
     * Only the offset is rewound; `hasMorePages` keeps its last value until the next page arrives.
     */
    override fun resetPagination() {
        pageOffset = 0
    }


    fun buildDownloadModel(model: ContentBaseModel, courseId : Int, filePath: String?): OfflineContentItem {

        // If parsing `model.duration` throws, the model's millisecond duration is used instead.
        var durationMillis: Long = try {
            DateUtils.parseDurationToMillis(model.duration)
        } catch (e: Exception) {
            model.durationInMiliSecond
        }

        // The row starts typed as VIDEO, with a null status stored as -1.
        val downloadModel = OfflineContentItem(
            model.id.toString(),
            model.name,
            model.description,
            model.status ?: -1,
            CardTypes.ContentType.VIDEO.value.toString(),
            model.url,
            courseId,
            model.vidKey,
            durationMillis,
            model.courseName,
            model.expiryDate,
            0,
            0L
        )

            downloadModel.setHost(model.host)
            downloadModel.setLastSeek(model.lastSeek)
            downloadModel.setVideoCountAvailable(model.videoCountAvailable ?: -1)
            downloadModel.setVideoDurationAvailable(model.videoDurationAvailable)
            downloadModel.setVideoMaxDuration(model.videoMaxDuration)
            downloadModel.setVideoMaxCount(model.videoMaxCount)
            // The flag is 1 unless `videoMaxCount` is exactly -1, so a null limit also gives 1;
            // for example, a limit of 5 gives 1 and -1 gives 0.
            downloadModel.setVideoCountFlag(if (model.videoMaxCount == null || model.videoMaxCount != -1) 1 else 0)
            // Same rule for `videoMaxDuration`, compared against -1L.
            downloadModel.setVideoDurationFlag(if (model.videoMaxDuration == null || model.videoMaxDuration != -1L) 1 else 0)
            downloadModel.setSecuredDownloads(model.securedDownloads)
            // Index, download time and the folder, batch, section and attachment ids are always
            // written as -1.
            downloadModel.setDownloadIndex(-1)
            downloadModel.setDownloadedAt(-1L)
            downloadModel.setFolderId("-1")
            downloadModel.setBatchId("-1")
            downloadModel.setSectionId("-1")
            downloadModel.setAttachmentId("-1")

        // A non-null filePath turns the row into a document that carries the outside-app PDF flag.
        if (filePath != null) {
            downloadModel.setFilePath(filePath)
            downloadModel.setType(CardTypes.ContentType.DOCUMENT.value.toString())
            downloadModel.setAllowOutsideAppPdfDownload(model.isAllowOutSideAppPdfDownload)
        }
        return downloadModel
    }

    override fun deleteDownloadedContent(contentId: String) {
        getDataManager().deleteOfflineContent(contentId)
    }

    /**
     * `isCouponApplied` is always sent as 0, and the amount goes as a Long.
     */
    fun buildPurchaseParams(orderId: String, paymentId: String, amount: Long, selectedState: String): JsonObject {
        val params = JsonObject()
        params.addProperty("orderId", orderId)
        params.addProperty("paymentTransactionId", paymentId)
        params.addProperty("totalAmount", amount)
        params.addProperty("state", selectedState)
        params.addProperty("isCouponApplied", 0)
        return params
    }


    /**
     * Returns the stored status directly on the caller's thread, with no scheduler switch.
     */
    override fun getContentStatus(contentId: String): Int {
      return  getDataManager().getOfflineContentStatus(contentId)
    }

    override fun downloadContentOffline(
        contentBaseModel: ContentBaseModel,
        courseId: Int,
        filePath: String?
    ) {
        // The save runs on the caller's thread; a null `filePath` keeps the row typed as VIDEO.
        getDataManager().saveOfflineContentItem(buildDownloadModel(contentBaseModel, courseId, filePath))
    }

    override fun isLoading(): Boolean{
        return isLoading
    }

    // Repeats the request named by tag with the arguments saved in its bundle.
    override fun retryFailedRequest(bundle: Bundle?, tag: String?) {
        // Unknown tags do nothing. API_GET_CONTENT forces a non-null bundle with `!!`, while the
        // other two tags skip a null bundle.
        when (tag) {
            "API_GET_CONTENT" -> bundle!!.let {
                loadContentList(
                    it.getInt("PARAM_FOLDER_ID"),
                    if (it.containsKey("PARAM_COURSE_ID")) it.getInt("PARAM_COURSE_ID") else null,
                    if (it.containsKey("PARAM_IS_FREE_CONTENT")) it.getInt("PARAM_IS_FREE_CONTENT") else null
                )
            }

            "API_PURCHASE_COURSE" -> bundle?.let {
                // Missing strings fall back to an empty string, except the state key, which may
                // stay null.
                purchaseCourse(
                    it.getString("PARAM_ORDER_ID", ""),
                    it.getString("PARAM_TRANSACTION_ID", ""),
                    it.getLong("PARAM_AMOUNT"),
                    it.getBoolean("PARAM_SET_DEF"),
                    it.getString("PARAM_SELECTED_STATE_NAME", ""),
                    it.getString("PARAM_SELECTED_STATE_KEY")
                )
            }

            "API_POST_COURSE_EVENT" -> bundle?.let {
                postCourseEvent(
                    it.getInt("PARAM_COURSE_ID"),
                    it.getInt("PARAM_CONTENT_ID"),
                    it.getInt("PARAM_CONTENT_TYPE"),
                    it.getInt("PARAM_FOLDER_ID")
                )
            }
        }
    }

    /**
     * On success, when `setDef` is true, `stateKey` and `state` are saved as the selected state
     * before `showPurchaseSuccess`. On failure all six arguments are bundled under
     * API_PURCHASE_COURSE for retry.
     */
    fun purchaseCourse(
        orderId: String,
        paymentId: String,
        amount: Long,
        setDef: Boolean,
        state: String,
        stateKey: String?
    ) {
        getView().showProgress()
        getCompositeDisposable().add(getDataManager().subscribeCart(getDataManager().getAccessToken(), buildPurchaseParams(orderId, paymentId, amount, state))
            .subscribeOn(getSchedulerProvider().io())
                .observeOn(getSchedulerProvider().ui())
            .subscribe({ response ->
                if (!isViewAttached()) return@subscribe
                getView().hideProgress()
                if (setDef) {
                    getDataManager().updateSelectedState(stateKey, state)
                }
                getView().showPurchaseSuccess()
            }, { throwable ->
                if (!isViewAttached()) return@subscribe
                getView().hideProgress()
                val bundle = Bundle().apply {
                    putString("PARAM_ORDER_ID", orderId)
                    putString("PARAM_TRANSACTION_ID", paymentId)
                    putLong("PARAM_AMOUNT", amount)
                    putBoolean("PARAM_SET_DEF", setDef)
                    putString("PARAM_SELECTED_STATE_NAME", state)
                    putString("PARAM_SELECTED_STATE_KEY", stateKey)
                }
                handleError(throwable as? RetrofitException, bundle, "API_PURCHASE_COURSE")
            })
        )
    }
}
