/*
 * Lets the user drag this RelativeLayout around inside its parent by watching touches in
 * onInterceptTouchEvent, which returns false on every path so that children still receive the
 * events. ACTION_DOWN records the start point, the touched child and the parent's size.
 * ACTION_MOVE shifts the layout by the finger's raw movement, clamps it to the parent and, when
 * isOverlap is false, pushes it off an intersecting sibling of the same type. ACTION_UP or
 * ACTION_CANCEL hands the touched child to the listener, and every change of the drag flag goes
 * through changeDrag.
 */
package net.ku.ku.util

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.RectF
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import kotlin.math.abs

import net.ku.ku.AppApplication

@SuppressLint("ClickableViewAccessibility")
class DragFloatRelativeLayout : RelativeLayout {
    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    /**
     * Raw screen coordinates of the last applied move; firstX and firstY keep the ACTION_DOWN
     * point for the slop check.
     */
    private var lastX = 0
    private var lastY = 0
    private var firstX = 0
    private var firstY = 0
    /**
     * Captured at ACTION_DOWN; while they are still zero, moves are ignored.
     */
    private var parentWidth = 0
    private var parentHeight = 0
    var isDragging = false
    /**
     * When false, a move that would cover another DragFloatRelativeLayout in the same parent is
     * pushed beside it.
     */
    var isOverlap = true
    private var listener: OnTouchListener? = null
    private var touchView: View? = null
    private var touchViewStartTime = 0L

    /**
     * Both callbacks have empty defaults, so an implementer overrides only what it needs.
     */
    interface OnTouchListener {
        fun onDrag(isDragging: Boolean) {}
        fun onActionUp(touchView: View?) {}
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onInterceptTouchEvent(event: MotionEvent): Boolean {
        val rawX = event.rawX.toInt()
        val rawY = event.rawY.toInt()
        when (event.action){
            MotionEvent.ACTION_MOVE -> {

                if (parentHeight <= 0 || parentWidth == 0) {
                    changeDrag(false)
                    return false
                }

                changeDrag(true)

                val dx = rawX - lastX
                val dy = rawY - lastY

                var distance = (dx * dx + dy * dy).toDouble()
                distance = Math.sqrt(distance).toInt().toDouble()

                // Within 10dp of the down point on both axes the gesture is not a drag, and lastX
                // and lastY stay at the down point. So the first move past the box applies the
                // whole offset at once: with a down at x=100 and dragSize 30, a move to 131 gives
                // dx=31.
                val dragSize = AppApplication.convertDpToPixel(AppApplication.applicationContext, 10)
                if (abs((firstX - rawX).toDouble()) <= dragSize && abs((firstY - rawY).toDouble()) <= dragSize) {
                    changeDrag(false)
                    return false
                }

                // dx and dy are ints, so this holds only for a zero move; the position update
                // below still runs with no change.
                if (distance.toInt() == 0) {
                    changeDrag(false)
                }

                var left = x + dx
                var top = y + dy

                // Keeps the whole layout inside the parent: with parentWidth 1080 and width 200,
                // left stays within 0..880.
                if (left < 0) {
                    left = 0f
                } else if (left > parentWidth - width) {
                    left = (parentWidth - width).toFloat()
                }

                if (top < 0) {
                    top = 0f
                } else if (top + height > parentHeight) {
                    top = (parentHeight - height).toFloat()
                }

                // Compares the two centres and moves along the axis with the larger offset, toward
                // this layout's side. With a centre offset of dx=50 and dy=-20, the layout is
                // placed against the sibling's right edge. Only the first intersecting sibling is
                // handled.
                if (!isOverlap) {
                    getIntersectedView(RectF(left, top, left + width, top + height))?.let { overlapView ->

                        val overlapViewDx = (left + width / 2 - overlapView.x - overlapView.width / 2).toDouble()
                        val overlapViewDy = (top + height / 2 - overlapView.y - overlapView.height / 2).toDouble()

                        if (abs(overlapViewDx)  > abs(overlapViewDy)) {
                            if(overlapViewDx > 0){
                                left = overlapView.x + overlapView.width
                            } else{
                                left = overlapView.x - width
                            }
                        } else {
                            if(overlapViewDy > 0){
                                top = overlapView.y + overlapView.height
                            } else{
                                top = overlapView.y - height
                            }
                        }
                    }
                }

                x = left
                y = top

                lastX = rawX
                lastY = rawY
            }

            MotionEvent.ACTION_DOWN -> {
                // event.x and event.y are local to this layout, matching the children's left, top,
                // right and bottom.
                touchView = getTouchedView(event.x.toInt(), event.y.toInt())
                touchViewStartTime = System.currentTimeMillis()
                isPressed = true
                changeDrag(false)
                // Stops ancestors such as scroll containers from taking over the gesture.
                parent.requestDisallowInterceptTouchEvent(true)
                lastX = rawX
                lastY = rawY
                firstX = rawX
                firstY = rawY

                val parentView = parent as ViewGroup?
                if (parentView != null) {
                    parentHeight = parentView.height
                    parentWidth = parentView.width
                }
            }

            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                // isNotDrag is true only when idle and within 10dp of either horizontal edge of
                // the parent; otherwise the pressed state and drag flag are cleared.
                if (!isNotDrag()) {
                    isPressed = false
                    changeDrag(false)
                }

                // A press held too long does not count as a tap on the child view
                if(System.currentTimeMillis() - touchViewStartTime > 1500){
                    touchView = null
                }

                // Receives the child under the initial touch, or null if there was none or the
                // press was held too long; the field is reset so the next gesture starts clean.
                listener?.onActionUp(touchView)

                touchView = null
            }
        }

        return false
    }

    /**
     * Returns the first child in index order whose bounds contain the point, edges inclusive, or
     * null.
     */
    private fun getTouchedView(x: Int, y: Int): View? {
        val childCount = childCount
        var idx = 0

        if (childCount > 0) {
            do {
                val child = getChildAt(idx)
                if (x >= child.left && x <= child.right && y >= child.top && y <= child.bottom) {
                    return child
                }

                ++idx
            } while (idx < childCount)
        }

        return null
    }

    /**
     * Scans the parent's children for another DragFloatRelativeLayout whose bounds intersect the
     * given ones and returns the first in index order; the cast requires the parent to be a
     * ViewGroup.
     */
    private fun getIntersectedView(viewBounds: RectF): View? {

        val parentView = parent as ViewGroup
        val childCount = parentView.childCount
        var idx = 0

        if (childCount > 0) {
            do {
                val child = parentView.getChildAt(idx)
                if(child is DragFloatRelativeLayout && child != this){
                    val childBounds = RectF(child.x, child.y, child.x + child.width, child.y + child.height)
                    if(RectF.intersects(viewBounds, childBounds)) {
                        return child
                    }
                }
                ++idx
            } while (idx < childCount)
        }

        return null
    }

    /**
     * Notifies the listener on every call, even when the value is unchanged.
     */
    private fun changeDrag(b: Boolean) {
        isDragging = b
        listener?.onDrag(b)
    }

    private fun isNotDrag(): Boolean {
        return !isDragging && (x <= AppApplication.convertDpToPixel(AppApplication.applicationContext, 10)
                || x >= parentWidth - width - AppApplication.convertDpToPixel(AppApplication.applicationContext, 10))
    }

    /**
     * Keeps a single listener, replacing any earlier one; it takes the nested interface, not
     * View.OnTouchListener.
     */
    fun setOnTouchListener(listener: OnTouchListener) {
        this.listener = listener
    }
}
