package net.ku.ku.util.recycleView

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

/**
 * Even gaps of [space] px between the cells of a grid [width] px wide: each item gets the width of
 * one column, (width - gaps) / columns, and rows after the first get [space] above them.
 */
class GridSpaceDecoration(private val width: Int, private val space: Int) : RecyclerView.ItemDecoration() {

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val spanCount = (parent.layoutManager as? GridLayoutManager)?.spanCount ?: 1
        val position = parent.getChildAdapterPosition(view)
        if (position == RecyclerView.NO_POSITION) return
        val column = position % spanCount
        if (width > 0) {
            view.layoutParams.width = (width - space * (spanCount - 1)) / spanCount
        }
        outRect.left = column * space / spanCount
        outRect.right = space - (column + 1) * space / spanCount
        outRect.top = if (position >= spanCount) space else 0
    }
}
