/*
 * Uses a 360dp-wide phone configuration with native graphics, so text is measured as drawn. Opens
 * the launcher and every screen it lists and checks each visible Button: it must have a width, lie
 * within the screen's width, and have no ellipsised line and no line break inside a word. Faults
 * are collected rather than asserted one by one, so a single run reports all of them.
 */
package app

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import co.classplus.app.ui.LauncherActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/** Every screen at a phone's width: each button on screen with its whole label (measured as drawn). */
@Config(qualifiers = "w360dp-h1600dp")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class PhoneWidthTest : ScreenTest() {
    private fun buttons(view: View): List<Button> = when (view) {
        is Button -> listOf(view)
        is ViewGroup -> (0 until view.childCount).flatMap { buttons(view.getChildAt(it)) }
        else -> emptyList()
    }

    private val faults = ArrayList<String>()

    private fun fault(holds: Boolean, what: String) {
        if (!holds) faults += what
    }

    private fun checkButtons(screen: Activity) {
        settle()
        val screenWidth = screen.resources.displayMetrics.widthPixels
        // isShown leaves out buttons under a hidden parent.
        for (button in buttons(screen.window.decorView).filter { it.isShown }) {
            val where = "${screen.javaClass.simpleName}: ${button.text}"
            val left = IntArray(2).also { button.getLocationOnScreen(it) }[0]
            fault(button.width > 0, "$where has no width")
            fault(left >= 0 && left + button.width <= screenWidth, "$where ends past the screen")
            val layout = button.layout
            val label = layout.text
            for (line in 0 until layout.lineCount) {
                fault(layout.getEllipsisCount(line) == 0, "$where is cut short")
                val end = layout.getLineEnd(line)
                // A break falls between words when the line ends the label or a blank sits on
                // either side of it. For example, if "Add coupon" breaks after "Add ", end is 4
                // and label[3] is a blank.
                fault(end == label.length || label[end - 1].isWhitespace() || label[end].isWhitespace(), "$where breaks inside a word")
            }
        }
    }

    @Test
    fun everyScreenShowsEachButtonWhole() {
        val launcher = Robolectric.buildActivity(LauncherActivity::class.java).setup().get()
        checkButtons(launcher)
        for (entry in entries(launcher)) checkButtons(open(launcher, entry))
        assertEquals(emptyList<String>(), faults)
    }
}
