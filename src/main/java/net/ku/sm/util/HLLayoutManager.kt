/*
 * Lays out a horizontal RecyclerView as an endless ring: after the last position it continues with
 * position 0, and before position 0 comes the last one. lastPosition and lastOffset hold the
 * adapter position and left edge of the first attached child. scrollHorizontallyBy refreshes them,
 * and onLayoutChildren starts from them again. canScroll becomes true only when a layout pass runs
 * past the view width; while it is false, both scroll paths do nothing. The recycler kept from
 * layout or scrolling is reused by scroll(position) and by recycling when scrolling goes idle.
 */
package net.ku.sm.util

import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * 單方向 recyclerView layoutManager
 * 只支援 水平 列表
 * TODO: 未支援查詢指定index的座標位置
 */
class HLLayoutManager : RecyclerView.LayoutManager()
{
    /**
     * Kept so that scroll(position) and idle recycling, which receive no recycler, can still fetch
     * and recycle views.
     */
    private var mRecycler: RecyclerView.Recycler? = null
    /**
     * Adapter position of the leftmost attached child, used as the starting item for the next
     * layout.
     */
    private var lastPosition = 0
    /**
     * Left edge of that child, usually zero or negative when it is partly scrolled off to the
     * left.
     */
    private var lastOffset = 0
    /**
     * True only when the last layout pass found more content than fits in the width.
     */
    private var canScroll = false

    override fun generateDefaultLayoutParams(): RecyclerView.LayoutParams
    {
        return RecyclerView.LayoutParams(RecyclerView.LayoutParams.WRAP_CONTENT, RecyclerView.LayoutParams.WRAP_CONTENT)
    }

    override fun canScrollHorizontally(): Boolean
    {
        return true
    }

    override fun onLayoutChildren(recycler: RecyclerView.Recycler, state: RecyclerView.State)
    {
        try
        {
            if (itemCount == 0)
            {
                reset()
                return
            }

            // Pre-layout passes are skipped, so no predictive item animations are laid out.
            if (state.isPreLayout)
            {
                return
            }

            canScroll = false

            //移除当前全部Item
            detachAndScrapAttachedViews(recycler)

            mRecycler = recycler

            // If the adapter shrank below the saved position, layout restarts from position 0 at
            // offset 0.
            if (lastPosition > itemCount - 1)
            {
                reset()
            }

            var top = lastPosition
            var del = lastOffset
            //略過左側不可見item後的起點
            var startOffset = lastOffset

            // Places items left to right from lastOffset, wrapping past the last position. Items
            // that end left of 0 are skipped. For example, with lastOffset -30 and widths 20 then
            // 50, the first ends at -10 and is skipped, and the second is placed from -10 to 40.
            while (true)
            {
                if (top > itemCount - 1)
                {
                    top = 0
                }

                val view: View = recycler.getViewForPosition(top)
                measureChildWithMargins(view, VIEW_NONE, VIEW_NONE)

                val offsetX = del + getDecoratedMeasuredWidth(view)

                if (offsetX < 0)
                {
                    del = offsetX
                    startOffset = offsetX
                    top++
                    continue
                }

                val offsetY = getDecoratedMeasuredHeight(view)

                addView(view)
                layoutDecorated(view, del, VIEW_NONE, offsetX, offsetY)

                when
                {
                    // An item crossing the right edge means the content is wider than the view, so
                    // scrolling is enabled and filling stops.
                    offsetX > width -> canScroll = true
                    // Every item is attached and their total span from startOffset fits in the
                    // width, so layout stops and scrolling stays disabled.
                    childCount == itemCount && offsetX - startOffset <= width -> Unit
                    else ->
                    {
                        del = offsetX
                        top++
                        continue
                    }
                }

                // If the items now fit but the saved offset was negative, the saved state is reset
                // and layout runs again from position 0 at offset 0.
                if (!canScroll && lastOffset < 0)
                {
                    reset()
                    onLayoutChildren(recycler, state)
                }
                break
            }
        }
        catch (ignore: Exception)
        {
        }
    }

    override fun onScrollStateChanged(state: Int)
    {
        super.onScrollStateChanged(state)
        when (state)
        {
            RecyclerView.SCROLL_STATE_IDLE ->
            {
                //回收离开屏幕的View
                recycleViews(mRecycler)
            }
        }
    }

    /**
     * Scrolls just far enough to bring an off-screen adapter position into view. Its direction is
     * chosen by comparing the position with the first and last attached children, and a position
     * already between them returns without scrolling.
     */
    fun scroll(position: Int)
    {
        try
        {
            if (!canScroll)
            {
                return
            }
            if (position < 0 || position >= itemCount)
            {
                return
            }
            val recycle = mRecycler ?: return

            val isLeft: Boolean = when
            {
                getChildAt(0)?.let { position < getPosition(it) } == true -> true
                getChildAt(childCount - 1)?.let { position > getPosition(it) } == true -> false
                else -> return
            }

            var deltaX: Int
            if (isLeft)
            {
                var left = lastOffset
                // Walks backwards from the item before lastPosition, wrapping to the end, and
                // subtracts widths until it reaches the target. For example, lastOffset -10,
                // lastPosition 3, target 1 and widths of 40 give -90, the target's left edge.
                var top = lastPosition - 1
                while (true)
                {
                    if (top < 0)
                    {
                        top = itemCount - 1
                    }

                    val view: View = recycle.getViewForPosition(top)
                    measureChildWithMargins(view, VIEW_NONE, VIEW_NONE)

                    left -= getDecoratedMeasuredWidth(view)

                    if (top == position)
                    {
                        break
                    }
                    else
                    {
                        top--
                    }
                }
                deltaX = left
            }
            else
            {
                // Walks forward from lastPosition, wrapping to 0, and adds widths until it reaches
                // the target, so left ends at the target's right edge. Subtracting the width then
                // scrolls that edge to the view's right edge.
                var left = lastOffset
                var top = lastPosition
                while (true)
                {
                    if (top > itemCount - 1)
                    {
                        top = 0
                    }

                    val view: View = recycle.getViewForPosition(top)
                    measureChildWithMargins(view, left, VIEW_NONE)

                    left += getDecoratedMeasuredWidth(view)

                    if (top == position)
                    {
                        break
                    }
                    else
                    {
                        top++
                    }
                }

                val right = width
                deltaX = left - right
            }
            scrollHorizontallyBy(deltaX, recycle, null)
        }
        catch (ignore: Exception)
        {
        }
    }

    /**
     * Fills the side being revealed first, then shifts all children. It always reports the full dx
     * as consumed, because the ring has no end to stop at.
     */
    override fun scrollHorizontallyBy(dx: Int, recycler: RecyclerView.Recycler, state: RecyclerView.State?): Int
    {
        if (!canScroll)
        {
            return 0
        }

        //边界校验
        val offsetX = fill(dx, recycler)
        //位移
        mRecycler = recycler
        offsetChildrenHorizontal(-offsetX)

        updateLastOffset()

        return dx
    }

    /**
     * Saves the first child's left edge and adapter position. If there are no children, the saved
     * state returns to position 0 at offset 0.
     */
    private fun updateLastOffset()
    {
        getChildAt(0)?.let { view ->
            lastOffset = view.left
            lastPosition = getPosition(view)
        } ?: reset()
    }

    private fun reset()
    {
        lastPosition = 0
        lastOffset = 0
    }

    /**
     * For dx > 0 it appends the next position after the last child while that child's shifted
     * right edge would be within the width. For dx < 0 it prepends the previous position while the
     * first child's shifted left edge would be at or past 0. Both directions wrap around.
     */
    private fun fill(dx: Int, recycler: RecyclerView.Recycler): Int
    {
        if (dx > 0)
        {
            while (true)
            {
                val view = getChildAt(childCount - 1) ?: break
                if (view.right - dx > width)
                {
                    break
                }

                val position = getPosition(view)
                val lastView = when (position)
                {
                    //最后一个
                    itemCount - 1 -> recycler.getViewForPosition(0)
                    else -> recycler.getViewForPosition(position + 1)
                }
                addView(lastView)
                measureChildWithMargins(lastView, VIEW_NONE, VIEW_NONE)
                val offsetX = getDecoratedMeasuredWidth(lastView)
                val offsetY = getDecoratedMeasuredHeight(lastView)
                // New views are placed flush against the neighbouring edge at top 0 with their
                // measured height.
                layoutDecorated(lastView, view.right, 0, view.right + offsetX, offsetY)
            }
        }
        else
        {
            while (true)
            {
                val view = getChildAt(0) ?: break
                if (view.left - dx < 0)
                {
                    break
                }

                val position = getPosition(view)
                val firstView = when (position)
                {
                    0 -> recycler.getViewForPosition(itemCount - 1)
                    else -> recycler.getViewForPosition(position - 1)
                }
                addView(firstView, 0)
                measureChildWithMargins(firstView, VIEW_NONE, VIEW_NONE)
                val offsetX = getDecoratedMeasuredWidth(firstView)
                val offsetY = getDecoratedMeasuredHeight(firstView)
                layoutDecorated(firstView, view.left - offsetX, 0, view.left, offsetY)
            }
        }
        return dx
    }

    /**
     * Removes and recycles attached children whose bounds lie entirely outside 0..width. The loop
     * stops when getChildAt returns null.
     */
    private fun recycleViews(recycler: RecyclerView.Recycler?)
    {
        val min = 0 //minChileIndex
        val max = itemCount
        var i = min
        while (i < max)
        {
            val child: View = getChildAt(i) ?: break
            if (child.right < 0 || child.left > width)
            {
                removeAndRecycleViewAt(i, recycler!!)
            }
            i++
        }
    }

    companion object
    {
        // Zero used both as the width and height already consumed when measuring and as the top
        // coordinate.
        private const val VIEW_NONE = 0
    }
}
