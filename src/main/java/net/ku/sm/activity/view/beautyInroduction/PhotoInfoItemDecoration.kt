package net.ku.sm.activity.view.beautyInroduction

import android.content.res.Resources
import android.graphics.Rect
import android.util.TypedValue
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

/**
 * 相片資訊項目裝飾
 *
 */
class PhotoInfoItemDecoration() : RecyclerView.ItemDecoration() {

    /**
     * Half of 5dp per side, so two adjacent items sit 5dp apart; at density 2.0 that is 10px / 2 =
     * 5px per side.
     */
    private val spacing: Int = (TypedValue.applyDimension(
        TypedValue.COMPLEX_UNIT_DIP
        , 5f
        , Resources.getSystem().displayMetrics
        ) / 2
        ).toInt()

    // =============================================================================================
    // functions
    // =============================================================================================
    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        super.getItemOffsets(outRect, view, parent, state)

        // Get the layout manager and its orientation
        var layoutManager: LinearLayoutManager = parent.layoutManager as? LinearLayoutManager ?: return
        var orientation = layoutManager.orientation

        // Set offsets based on the orientation
        when(orientation) {
            // Only the scroll axis gets spacing; the cross axis stays flush with the list edges.
            RecyclerView.HORIZONTAL -> {
                // Set left and right offsets for horizontal scrolling
                outRect.right = spacing
                outRect.left = spacing
            }
            RecyclerView.VERTICAL -> {
                // Set top and bottom offsets for vertical scrolling
                outRect.bottom = spacing
                outRect.top = spacing
            }
        }
    }
}
