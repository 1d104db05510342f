/*
 * A NestedScrollView whose scrolling can be switched off with isScrollEnable, which is set from
 * XML or code. When it is off, touches are neither intercepted nor handled, and it reports that it
 * cannot scroll in either direction.
 */
package net.ku.sm.ui

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.core.widget.NestedScrollView
import net.ku.sm.R

class MxScrollView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : NestedScrollView(context, attrs, defStyleAttr) {

    // Set scrollable flag
    var isScrollEnable = true

    init {
        context.obtainStyledAttributes(attrs, R.styleable.MxScrollView)
            .run {
                isScrollEnable = getBoolean(R.styleable.MxScrollView_isScrollEnable, true)
            }
    }

    /**
     * When disabled, returning false lets children get every touch, and the nested-scroll checks
     * below stop parents treating this view as scrollable.
     */
    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        return if(isScrollEnable) super.onInterceptTouchEvent(ev) else false
    }

    override fun onTouchEvent(ev: MotionEvent): Boolean {
        return if (isScrollEnable) super.onTouchEvent(ev) else false
    }

    override fun canScrollVertically(direction: Int): Boolean {
        return isScrollEnable && super.canScrollVertically(direction)
    }

    override fun canScrollHorizontally(direction: Int): Boolean {
        return isScrollEnable && super.canScrollHorizontally(direction)
    }

}
