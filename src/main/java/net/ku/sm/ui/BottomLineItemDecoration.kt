/*
 * Draws a divider band of lineColor, lineHeight px tall, between RecyclerView items.
 * getItemOffsets opens a gap above every item except the first. onDraw then paints the band that
 * ends at each attached child's top, across the full list width.
 */
package net.ku.sm.ui

import android.content.res.Resources
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

/**
 * RecyclerView 項目的分隔線
 * @param lineColor line color
 * @param lineHeight line height 單位是 px,默認為 1dp 轉換後的 px
 */
class BottomLineItemDecoration(
    private val lineColor: Int,
    private val lineHeight: Int =
        TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            1f,
            Resources.getSystem().displayMetrics
        ).toInt()
) : RecyclerView.ItemDecoration() {

    private val mPaint: Paint by lazy { Paint(Paint.ANTI_ALIAS_FLAG).apply { color = lineColor } }

    override fun getItemOffsets(
        outRect: Rect,
        view: View,
        parent: RecyclerView,
        state: RecyclerView.State
    ) {
        super.getItemOffsets(outRect, view, parent, state)
        val position = parent.getChildAdapterPosition(view)
        // Adapter position 0 gets no top gap, so the first row sits flush with the list top. A
        // view reporting NO_POSITION gets no gap either.
        if (position > 0 && position != RecyclerView.NO_POSITION) {
            outRect.top = lineHeight
        }
    }

    override fun onDraw(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        super.onDraw(c, parent, state)
        val width = parent.width.toFloat()
        for (i in 0 until (parent as ViewGroup).childCount) {
            val child = parent.getChildAt(i)
            val top = child.top.toFloat()
            // The band runs from lineHeight px above the child's top down to that top, which fills
            // the gap reserved in getItemOffsets. For example, top 100 with lineHeight 3 paints y
            // 97 to 100. It is drawn for every attached child, including the first.
            val bottom = top - lineHeight
            c.drawRect(0f, bottom, width, top, mPaint)
        }
    }
}
