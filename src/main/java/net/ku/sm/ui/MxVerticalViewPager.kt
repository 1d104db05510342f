/*
 * A ViewPager that pages vertically. A page transformer cancels each page's horizontal slide and
 * moves the page vertically instead, and touch coordinates are swapped so the horizontal paging
 * logic tracks vertical drags. isPagingEnable can turn off paging by touch.
 */
package net.ku.sm.ui

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import androidx.viewpager.widget.ViewPager

class MxVerticalViewPager @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null
) : ViewPager(context, attrs) {

    // Set pagable flag
    var isPagingEnable = true

    init {
        init()
    }

    private fun init() {
        setPageTransformer(true, VerticalPageTransformer())
        overScrollMode = View.OVER_SCROLL_NEVER
    }

    private class VerticalPageTransformer : PageTransformer {
        override fun transformPage(view: View, position: Float) {
            when {
                position < -1.0f -> view.alpha = 0f
                position <= 1.0f -> {
                    view.alpha = 1f
                    // position is the page's offset in page widths. Cancelling the x slide and
                    // moving by position×height makes pages stack vertically. At 0.5, a page moves
                    // down half its height.
                    view.translationX = view.width * -position
                    val yPosition = position * view.height
                    view.translationY = yPosition
                }
                else -> view.alpha = 0f
            }
        }
    }

    private fun swapXY(ev: MotionEvent): MotionEvent {
        val width: Float = width.toFloat()
        val height: Float = height.toFloat()

        // Maps y into the x range and x into the y range. In a 100×400 view, (50,200) stays
        // (50,200), and (25,200) becomes (50,100). The event is changed in place, and applying the
        // swap twice gives back the original point.
        val swappedX: Float = (ev.y / height) * width
        val swappedY: Float = (ev.x / width) * height

        ev.setLocation(swappedX, swappedY)

        return ev
    }

    override fun onInterceptTouchEvent(event: MotionEvent): Boolean {
        val intercepted = super.onInterceptTouchEvent(swapXY(event))
        // Swaps back so children get the original coordinates. Super still sees the event when
        // paging is off, so its drag tracking stays current.
        swapXY(event)
        return isPagingEnable && intercepted
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        // When paging is off, super is skipped by short-circuit and the event is not swapped.
        return isPagingEnable && super.onTouchEvent(swapXY(event))
    }

}
