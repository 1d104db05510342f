/*
 * Sets the gaps around each cell of a GridLayoutManager-based RecyclerView from one vertical and
 * one horizontal spacing. Every cell gets a trailing gap on the scrolling axis, and the first span
 * group also gets a leading gap unless passFirstGroup is set. Cross-axis gaps are split by span
 * index so that the spacing between cells matches the spacing at the outer edges.
 */
package net.ku.sm.activity.view.beauty

import android.graphics.Rect
import android.view.View

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

class BeautyItemDecoration(
    verticalSpacing: Int,
    horizontalSpacing: Int,
    private val isTopSpacing: Boolean = true
) :
    RecyclerView.ItemDecoration() {

    private val vs = verticalSpacing
    private val hs = horizontalSpacing
    /**
     * Public and mutable; when true, the first span group gets no leading gap.
     */
    var passFirstGroup = false

    override fun getItemOffsets(
        outRect: Rect,
        view: View,
        parent: RecyclerView,
        state: RecyclerView.State
    ) {
        // The base call zeroes outRect, so every side not set below stays 0.
        super.getItemOffsets(outRect, view, parent, state)
        val layoutManager = parent.layoutManager

        val gridLayoutManager = if (layoutManager is GridLayoutManager)
            layoutManager
        else null

        if (gridLayoutManager == null) {
            return
        }

        val gridSpanCount = gridLayoutManager.spanCount
        // Views that are being removed or are not yet bound have NO_POSITION and get no extra
        // offset.
        val position = parent.getChildAdapterPosition(view).takeIf { it != RecyclerView.NO_POSITION }
        if (position == null) {
            return
        }

        val layoutParams = view.layoutParams as? GridLayoutManager.LayoutParams
        if (layoutParams == null) {
            return
        }
        when (gridLayoutManager.orientation) {
            GridLayoutManager.HORIZONTAL -> {
                // 第一列
                val firstItem =
                    gridLayoutManager.spanSizeLookup.getSpanGroupIndex(position, gridSpanCount) == 0
                if (firstItem && !passFirstGroup) {
                    outRect.left = hs
                }

                // 右
                outRect.right = hs

                // 上下
                if (layoutParams.spanSize == gridSpanCount) {
                    // 只有一列
                    outRect.top = vs
                    outRect.bottom = vs
                } else {
                    // 多列
                    outRect.top = ((gridSpanCount - layoutParams.spanIndex) / gridSpanCount.toFloat() * vs).toInt()
                    // Example with span 2 and vs 10: index 0 gets top 10 and bottom 5, index 1
                    // gets top 5 and bottom 10.
                    outRect.bottom = (vs * (gridSpanCount + 1) / gridSpanCount.toFloat() - outRect.top).toInt()
                }
            }
            GridLayoutManager.VERTICAL -> {
                // 第一行
                val firstItem =
                    gridLayoutManager.spanSizeLookup.getSpanGroupIndex(position, gridSpanCount) == 0
                if (firstItem && !passFirstGroup) {
                    // When isTopSpacing is false, only positions 0 and 1 lose the top gap; other
                    // first-row items keep it.
                    outRect.top = if (isTopSpacing || (position != 0 && position != 1)) vs else 0 // isTopSpacing為false的時候則排除前兩個item的上方padding
                }

                // 底
                outRect.bottom = vs

                // 左右
                if (layoutParams.spanSize == gridSpanCount) {
                    // 只有一行
                    outRect.left = hs
                    outRect.right = hs
                } else {
                    // 多行
                    outRect.left = ((gridSpanCount - layoutParams.spanIndex) / gridSpanCount.toFloat() * hs).toInt()
                    // Example with span 3 and hs 9: lefts are 9, 6, 3 and rights are 3, 6, 9, so
                    // each inner gap sums to 9 and matches the outer edges.
                    outRect.right = (hs * (gridSpanCount + 1) / gridSpanCount.toFloat() - outRect.left).toInt()
                }
            }
            else -> {}
        }
    }
}
