/*
 * Draws grid lines and a rounded border over the keypad RecyclerView. Horizontal and vertical
 * dividers come first and the stroked rounded rectangle last, so the border covers line ends.
 * Child positions are read through fixed indices, which assume the 11 keys are laid out according
 * to style, where 1 selects one arrangement and any other value the other.
 */
package net.ku.ku.util.android

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.drawable.ColorDrawable
import android.view.View

import androidx.recyclerview.widget.RecyclerView

class KeyboardDecoration(color: Int,
                         private val stroke: Int,
                         private val radius: Int,
                         private val style: Int
) : RecyclerView.ItemDecoration() {
    /**
     * Divider rectangles are filled with the same color as the border stroke.
     */
    private val mDivider = ColorDrawable(color)
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    /**
     * The border rectangle is computed from the parent size at first draw and cached, so later
     * size changes do not move it.
     */
    private var rectF: RectF? = null

    init {
        paint.color = color
        paint.style = Paint.Style.STROKE
        paint.strokeWidth = stroke.toFloat()
    }

    override fun onDrawOver(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        super.onDrawOver(c, parent, state)
        if (rectF == null) {
            // Insetting by half the stroke keeps the centered stroke inside the view; stroke 5
            // gives padding 2 through integer division.
            val padding: Float = (stroke / 2).toFloat()
            rectF = RectF(padding, padding, parent.width - padding, parent.height - padding)
        }
        rectF?.let { rectF ->
            drawHorizontalLines(c, parent)
            drawVerticalLines(c, parent)
            c.drawRoundRect(rectF, radius.toFloat(), radius.toFloat(), paint)
        }
    }

    private fun drawHorizontalLines(c: Canvas, parent: RecyclerView) {
        val left = parent.paddingLeft
        val right = when (style) {
            // With style 1 the line stops at child 10's left edge; otherwise it ends at child 5's
            // right edge.
            1 -> parent.getChildAt(10).left
            0 -> parent.getChildAt(5).right
            else -> parent.getChildAt(5).right
        }

        val child: View = parent.getChildAt(0) ?: return

        val params = child.layoutParams as RecyclerView.LayoutParams

        // A single line, stroke pixels thick, is drawn just below child 0 and its bottom margin.
        val top = child.bottom + params.bottomMargin

        val bottom = top + stroke
        mDivider.setBounds(left, top, right, bottom)
        mDivider.draw(c)
    }

    private fun drawVerticalLines(c: Canvas, parent: RecyclerView) {
        val childCount = parent.childCount
        // Lines start 6 pixels above the top padding, and bottoms add 6 to match.
        val top = parent.paddingTop - 6
        var i = 0
        // Dividers follow children 0 through childCount-2; with fewer than two children nothing is
        // drawn.
        val lineCount = childCount - 1
        if (lineCount <= 0) return
        while (true) {
            val child: View = parent.getChildAt(i) ?: return

            val params = child.layoutParams as RecyclerView.LayoutParams
            val left = child.right + params.rightMargin
            val right = left + stroke
            val bottom = when (style) {
                0 -> {
                    // Child 4 gets a one-row line; for example, with height 100 and paddingBottom
                    // 0 the bottom is 100 instead of 206.
                    if (i == 4) {
                        child.height - parent.paddingBottom
                    } else {
                        child.height * 2 - parent.paddingBottom + 6
                    }
                }
                1 -> child.height * 2 - parent.paddingBottom + 6
                else -> {
                    if (i == 4) {
                        child.height - parent.paddingBottom
                    } else {
                        child.height * 2 - parent.paddingBottom + 6
                    }
                }
            }
            // in the new layout, keys 5 and 10 end a row and get no divider after them
            if (style == 1 || (i != 5 && i != 10)) {
                mDivider.setBounds(left, top, right, bottom)
                mDivider.draw(c)
            }
            i++
            if (i >= lineCount) break
        }
    }
}
