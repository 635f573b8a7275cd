/*
 * Inflates the SMS coins dialog layout and holds its slider, the two range labels, the count label
 * and the two buttons. The private constructor leaves inflate as the only way to get one. The
 * layout is inflated against parent so that it takes its layout params from it, and it is added to
 * parent only when attachToParent is true and parent is non-null.
 */
package app.client.core.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import co.classplus.app.R
import com.google.android.material.slider.Slider

/** The views of layout dialog_sms_coins, written by hand in the form of a generated view binding. */
class DialogSmsCoinsBinding private constructor(
    val root: View,
    val slider: Slider,
    val tvMinValue: TextView,
    val tvMaxValue: TextView,
    val tvSmsCount: TextView,
    val btnCancel: Button,
    val btnConfirm: Button
) {
    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): DialogSmsCoinsBinding {
            val root = inflater.inflate(R.layout.dialog_sms_coins, parent, false)
            if (attachToParent) parent?.addView(root)
            return DialogSmsCoinsBinding(
                root,
                root.findViewById(R.id.slider),
                root.findViewById(R.id.tv_min_value),
                root.findViewById(R.id.tv_max_value),
                root.findViewById(R.id.tv_sms_count),
                root.findViewById(R.id.btn_cancel),
                root.findViewById(R.id.btn_confirm)
            )
        }
    }
}
