/*
 * Click-state callback that recolours start to end of the builder and reassigns it to the
 * TextView.
 */
package net.ku.sm.activity.view.talk

import android.text.SpannableStringBuilder
import android.widget.TextView
import net.ku.sm.R
import net.ku.sm.ui.span.setForegroundColorSpan

internal class ChatAdapterInitDonateViewHolderClosure1x3x2x4(
    private val builder: SpannableStringBuilder,
    private val adapter: ChatAdapter,
    private val start: Int,
    private val end: Int,
    private val view: TextView
) : (Boolean) -> Unit {
    override fun invoke(isClick: Boolean) {
        // Pressed uses sm_color_b3c40000 and released uses sm_color_c40000, so the text colour
        // follows the touch state.
        val color = if (isClick) {
            adapter.getColor(R.color.sm_color_b3c40000)
        } else {
            adapter.getColor(R.color.sm_color_c40000)
        }
        builder.setForegroundColorSpan(color, start, end)
        // Reassigning is required because TextView copies spans when text is set.
        view.text = builder
    }
}
