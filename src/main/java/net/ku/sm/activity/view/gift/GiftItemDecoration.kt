/*
 * Gives every item of a RecyclerView laid out by a GridLayoutManager a fixed top gap of 10 dp.
 * Other layout managers and views without an adapter position get the zero offset that the
 * superclass sets.
 */
package net.ku.sm.activity.view.gift

import android.content.res.Resources
import android.graphics.Rect
import android.util.TypedValue
import android.view.View

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

class GiftItemDecoration : RecyclerView.ItemDecoration() {
    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        super.getItemOffsets(outRect, view, parent, state)
        val layoutManager = parent.layoutManager as? GridLayoutManager ?: return
        val spanCount = layoutManager.spanCount
        // A view with no adapter position keeps the zero offset and gets no gap.
        parent.getChildAdapterPosition(view).takeIf { it != RecyclerView.NO_POSITION } ?: return

        val topOffset = 10f.dpToPx().toInt()

        // ✅ 設定內部邊距
        outRect.top = topOffset
    }

    /**
     * Uses the system display metrics rather than the parent's context, so 10f becomes 10 ×
     * density px, e.g. 30 px at density 3.
     */
    private fun Float.dpToPx(): Float =
        TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                this,
                Resources.getSystem().displayMetrics
        )
}
