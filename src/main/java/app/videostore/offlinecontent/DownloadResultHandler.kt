/*
 * Handles the result of downloading one content item's document. On success it shows a toast, sets
 * the model's status to 3 and saves it offline through the controller's presenter with the local
 * path. It then opens that file in PdfViewerActivity when the model's outside-app flag passes
 * `checkFlag`, and through `FileOpenUtils` otherwise. On failure it shows an error toast and opens
 * the viewer with the attachment's remote URL instead.
 */
package app.videostore.offlinecontent

import android.content.Context
import android.content.Intent
import android.widget.Toast
import co.alexis.gdwfl.R
import co.classplus.app.data.model.notices.history.Attachment
import co.classplus.app.data.model.videostore.content.ContentBaseModel
import co.classplus.app.ui.common.pdfview.PdfViewerActivity
import app.common.utils.CommonUtils
import com.edtech.app.ui.modules.common.download.DownloadCallback
import com.edtech.app.utils.FileOpenUtils
import java.io.File

class DownloadResultHandler(
    private val context: Context,
    private val model: ContentBaseModel,
    private val controller: ContentDownloadController,
    private val attachment: Attachment
) : DownloadCallback {


    /**
     * Passes straight to `showDownloadFailure`, so both error entry points show the same toast and
     * open the remote copy.
     */
    override fun onError(errorMessage: String) {
        showDownloadFailure(errorMessage)
    }
    override fun showDownloadFailure(errorMessage: String) {
        Toast.makeText(context, context.getString(R.string.downloading_failed_try_again), Toast.LENGTH_SHORT).show()
        val intent = Intent(context, PdfViewerActivity::class.java)
        intent.putExtra("PARAM_DOC_URL", attachment.url)
        context.startActivity(intent)
    }

    override fun onDownloadSuccess(downloadFilePath: String) {

        Toast.makeText(context, context.getString(R.string.file_successfully_downloaded_msg), Toast.LENGTH_SHORT).show()
        // Set before saving because `buildDownloadModel` copies `model.status` into the stored
        // row, so the row gets 3.
        model.status = 3
        controller.getPresenter().downloadContentOffline(model, controller.getCourseId(), downloadFilePath)
        if (CommonUtils.checkFlag(model.isAllowOutSideAppPdfDownload)) {
            context.startActivity(
                Intent(context, PdfViewerActivity::class.java)
            .putExtra("PARAM_DOC_NAME", model.name)
            .putExtra("PARAM_DOC_DESCRIPTION", model.description)
            .putExtra("PARAM_DOC_FILE", downloadFilePath))
        } else {
            FileOpenUtils.openFile(context, File(downloadFilePath))
        }
    }
}
