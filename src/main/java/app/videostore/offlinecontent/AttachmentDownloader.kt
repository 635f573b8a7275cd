package app.videostore.offlinecontent

import android.os.Handler
import android.os.Looper
import com.edtech.app.ui.modules.common.download.DownloadCallback
import okhttp3.OkHttpClient
import okhttp3.Request
import java.io.File
import java.io.IOException

/** Fetches a URL to a local file on a background thread and reports the result on the main thread. */
object AttachmentDownloader {
    private val client = OkHttpClient()

    fun download(url: String, target: File, callback: DownloadCallback) {
        val main = Handler(Looper.getMainLooper())
        Thread {
            try {
                client.newCall(Request.Builder().url(url).build()).execute().use { response ->
                    if (!response.isSuccessful) throw IOException("HTTP ${response.code}")
                    target.parentFile?.mkdirs()
                    target.outputStream().use { response.body!!.byteStream().copyTo(it) }
                }
                main.post { callback.onDownloadSuccess(target.absolutePath) }
            } catch (e: Exception) {
                main.post { callback.onError(e.message ?: e.toString()) }
            }
        }.start()
    }
}
