/*
 * A singleton LinkMovementMethod that gives pressed feedback for TouchChangeSpan. On ACTION_DOWN
 * it finds the span under the touch, marks it pressed and calls onTouch(true), and it remembers
 * that span. On ACTION_UP or ACTION_CANCEL it releases the remembered span with onTouch(false).
 * Every event still goes to the superclass for normal link handling.
 */
package net.ku.sm.ui.span

import android.text.Spannable
import android.text.method.LinkMovementMethod
import android.view.MotionEvent
import android.widget.TextView

object ChatMsgLinkMovementMethod : LinkMovementMethod() {
    /**
     * The object is shared, so one field tracks the single pressed span for every TextView that
     * uses it.
     */
    private var preTouchDownSpan: TouchChangeSpan? = null

    override fun onTouchEvent(widget: TextView?, buffer: Spannable?, event: MotionEvent?): Boolean {
        if (widget != null && buffer != null) {
            var touchDownSpan: TouchChangeSpan? = null
            when (event?.action) {
                MotionEvent.ACTION_DOWN -> {
                    var x = event.x.toInt()
                    var y = event.y.toInt()
                    // This moves the touch from view to text coordinates. With x=50,
                    // totalPaddingLeft=10 and scrollX=0, the layout x is 40.
                    x -= widget.totalPaddingLeft
                    y -= widget.totalPaddingTop
                    x += widget.scrollX
                    y += widget.scrollY
                    val layout = widget.layout
                    val line = layout.getLineForVertical(y)
                    val off = layout.getOffsetForHorizontal(line, x.toFloat())
                    touchDownSpan = buffer.getSpans(off, off, TouchChangeSpan::class.java)?.firstOrNull()
                    // The touchDown flag stops a second onTouch(true) for a span that is already
                    // pressed.
                    if (touchDownSpan != null && !touchDownSpan.touchDown) {
                        touchDownSpan.touchDown = true
                        touchDownSpan.onTouch(true)
                    }
                    if (touchDownSpan != null) {
                        preTouchDownSpan = touchDownSpan
                    }
                }
                // The release uses the remembered span, not the current touch position, so a
                // finger that slides off the span still releases it.
                MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                    preTouchDownSpan?.let { pre ->
                        if (pre.touchDown) {
                            pre.touchDown = false
                            pre.onTouch(false)
                        }
                        preTouchDownSpan = null
                    }
                }
            }
        }
        return super.onTouchEvent(widget, buffer, event)
    }
}
