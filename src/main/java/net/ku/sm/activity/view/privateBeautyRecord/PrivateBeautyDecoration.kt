/*
 * Separates RecyclerView rows with a 1dp band. getItemOffsets reserves a gap of that height above
 * every row except adapter position 0. onDraw then fills the band just above each attached child,
 * across the full parent width, with the paint colour, underneath the rows.
 */
package net.ku.sm.activity.view.privateBeautyRecord

import android.content.res.Resources
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.util.TypedValue
import android.view.View

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import net.ku.sm.R
import net.ku.sm.SmApp

class PrivateBeautyDecoration : RecyclerView.ItemDecoration() {

    /** 1dp 換算成的 px */
    private val lineHeight = TypedValue.applyDimension(
        TypedValue.COMPLEX_UNIT_DIP, 1F, Resources.getSystem().displayMetrics
    ).toInt()

    private val mPaint: Paint by lazy {
        Paint(Paint.ANTI_ALIAS_FLAG).apply {
            this.color = ContextCompat.getColor(SmApp.appContext, R.color.sm_color_f5f5f5) // 设置分割线的颜色
        }
    }

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        super.getItemOffsets(outRect, view, parent, state)
        val position = parent.getChildAdapterPosition(view)
        // A row that has no adapter position gets no gap.
        if (position != RecyclerView.NO_POSITION && position > 0) {
            outRect.top = lineHeight
        }
    }

    override fun onDraw(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        super.onDraw(c, parent, state)
        val left = 0f
        val right = parent.width.toFloat()
        val childCount = parent.childCount
        for (i in 0 until childCount) {
            val child = parent.getChildAt(i)
            // The band runs from lineHeight above the child's top down to that top, which fills
            // the gap reserved in getItemOffsets.
            val top = child.top.toFloat() - lineHeight
            val bottom: Float = top + lineHeight
            c.drawRect(left, top, right, bottom, mPaint)
        }
    }
}
