/*
 * A ClickableSpan that forwards clicks to onClick and suppresses the underline without changing
 * the paint color; touchDown and onTouch are exposed publicly to callers.
 */
package net.ku.sm.ui.span

import android.text.TextPaint
import android.text.style.ClickableSpan
import android.view.View

class TouchChangeSpan(private val onClick: () -> Unit, val onTouch: (Boolean) -> Unit): ClickableSpan() {
    var touchDown: Boolean = false

    override fun updateDrawState(ds: TextPaint) {
        ds.isUnderlineText = false
    }

    override fun onClick(widget: View) {
        onClick.invoke()
    }
}
