package net.ku.sm.activity.view.rank

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * Moves the first row of a donate rank list by the space set with setFirstSpaceTop (negative
 * pulls it up).
 */
class RankDonateItemDecoration : RecyclerView.ItemDecoration() {

    private var firstSpaceTop = 0

    fun setFirstSpaceTop(space: Float) {
        firstSpaceTop = space.toInt()
    }

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        if (parent.getChildAdapterPosition(view) == 0) outRect.top = firstSpaceTop
    }
}
