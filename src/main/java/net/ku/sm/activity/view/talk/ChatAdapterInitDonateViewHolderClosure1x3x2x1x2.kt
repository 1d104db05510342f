/*
 * Click-state callback that re-applies an image span over start to end on the builder and hands
 * the builder back to the TextView.
 */
package net.ku.sm.activity.view.talk

import android.graphics.drawable.Drawable
import android.text.SpannableStringBuilder
import android.widget.TextView
import net.ku.sm.ui.span.setMxImageSpan

internal class ChatAdapterInitDonateViewHolderClosure1x3x2x1x2(
    private val builder: SpannableStringBuilder,
    private val drawable: Drawable,
    private val start: Int,
    private val end: Int,
    private val view: TextView
) : (Boolean) -> Unit {
    /**
     * isClick is ignored, so the same drawable is applied when pressed and when released.
     */
    override fun invoke(isClick: Boolean) {
        builder.setMxImageSpan(drawable, start, end)
        // The text is reassigned because TextView keeps its own copy of the spans, so editing the
        // builder alone does not change what is shown.
        view.text = builder
    }
}
