/*
 * First colour callback passed to touchChangeSetting for the intro more/close toggle; it sets the
 * text to sm_color_424242, resolved through the view's own context.
 */
package net.ku.sm.activity.view.beautyInroduction

import android.widget.TextView
import androidx.core.content.ContextCompat
import net.ku.sm.R

internal class BeautyIntroAdapterOnBindViewHolderClosure4x2(
    private val textView: TextView
) : (() -> Unit) {
    override fun invoke() {
        textView.setTextColor(ContextCompat.getColor(textView.context, R.color.sm_color_424242))
    }
}
