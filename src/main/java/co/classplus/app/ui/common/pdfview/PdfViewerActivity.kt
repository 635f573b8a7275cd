/*
 * Fills the name, description and source text from Intent extras; the source line shows the file
 * path when one is given, else the URL. Only a local file is rendered: each page becomes a white
 * ARGB_8888 bitmap at the page's own size, added in order as an ImageView. A URL alone is shown as
 * text and is not loaded.
 */
package co.classplus.app.ui.common.pdfview

import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.pdf.PdfRenderer
import android.os.Bundle
import android.os.ParcelFileDescriptor
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import co.classplus.app.R
import java.io.File

/** Shows a document: its name and description, and the pages of a local PDF file or the remote URL. */
class PdfViewerActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_pdf_viewer)
        val file = intent.getStringExtra("PARAM_DOC_FILE")
        findViewById<TextView>(R.id.tv_doc_name).text = intent.getStringExtra("PARAM_DOC_NAME")
        findViewById<TextView>(R.id.tv_doc_description).text = intent.getStringExtra("PARAM_DOC_DESCRIPTION")
        findViewById<TextView>(R.id.tv_doc_source).text = file ?: intent.getStringExtra("PARAM_DOC_URL")
        if (file != null) showPages(File(file), findViewById(R.id.ll_pages))
    }

    private fun showPages(file: File, pages: LinearLayout) {
        PdfRenderer(ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY)).use { renderer ->
            for (i in 0 until renderer.pageCount) {
                // PdfRenderer allows only one page open at a time, so use closes each page before
                // the next one opens.
                renderer.openPage(i).use { page ->
                    val bitmap = Bitmap.createBitmap(page.width, page.height, Bitmap.Config.ARGB_8888)
                    // Rendering leaves the bitmap's unpainted areas transparent, so white is
                    // filled in first as the page background.
                    bitmap.eraseColor(Color.WHITE)
                    page.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY)
                    pages.addView(ImageView(this).apply { setImageBitmap(bitmap); adjustViewBounds = true })
                }
            }
        }
    }
}
