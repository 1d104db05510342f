/*
 * Second colour callback passed to touchChangeSetting for the intro more/close toggle; it sets the
 * text back to sm_color_black, resolved through the view's own context.
 */
package net.ku.sm.activity.view.beautyInroduction

import android.widget.TextView
import androidx.core.content.ContextCompat
import net.ku.sm.R

internal class BeautyIntroAdapterOnBindViewHolderClosure4x3(
    private val textView: TextView
) : (() -> Unit) {
    override fun invoke() {
        textView.setTextColor(ContextCompat.getColor(textView.context, R.color.sm_color_black))
    }
}
