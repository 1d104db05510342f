/*
 * Places adapter items side by side in one row that wraps from the last item back to the first, so
 * horizontal scrolling has no end. onLayoutChildren fills the row from the saved first position
 * and left offset. scrollHorizontallyBy adds items on the side being revealed through fill, shifts
 * all children by dx, and saves the new first child's left edge and position for the next layout.
 * Scrolling is enabled only when the row overflows the width, and off-screen children are recycled
 * when scrolling goes idle.
 */
package net.ku.ku.util;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class HLLayoutManager extends RecyclerView.LayoutManager {
    /**
     * The latest recycler, kept so that scroll and idle recycling can get views outside the layout
     * and scroll callbacks.
     */
    private RecyclerView.Recycler mRecycler;
    /**
     * The left edge and adapter position of the first child, so that a new layout pass resumes
     * where scrolling left off.
     */
    private int lastOffset = 0;
    private int lastPosition = 0;
    private boolean canScroll;

    @Override
    public RecyclerView.LayoutParams generateDefaultLayoutParams() {
        return new RecyclerView.LayoutParams(
                RecyclerView.LayoutParams.WRAP_CONTENT, RecyclerView.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        try {
            canScroll = false;
            detachAndScrapAttachedViews(recycler);
            mRecycler = recycler;
            if (getItemCount() == 0) {
                reset();
                return;
            }
            if (lastPosition > getItemCount() - 1) {
                // LastPosition 大於當前的 Count數量，Reset位置
                reset();
            }
            int offset = lastOffset;
            // Example with width 1000 and offset 0: three 200-wide items end at 600 with each item
            // placed once, so the loop stops and canScroll stays false; with 400-wide items the
            // third ends at 1200 and sets canScroll.
            for (int i = lastPosition; ; i++) {
                if (i > getItemCount() - 1) {
                    // One more time to fill viewport  補滿下一輪的畫面
                    i = 0;
                }
                View v = recycler.getViewForPosition(i);
                addView(v);
                measureChildWithMargins(v, 0, 0);
                int width = getDecoratedMeasuredWidth(v);
                int height = getDecoratedMeasuredHeight(v);
                layoutDecorated(v, offset, 0, offset + width, height);
                offset += width;
                if (offset > getWidth()) {
                    canScroll = true;
                    break;
                }
                if (getChildCount() != getItemCount() || offset - lastOffset > getWidth()) {
                    continue;
                } else {
                    break;
                }
            }
            // A row that no longer overflows but was left scrolled past its start is laid out
            // again from position 0 at offset 0; that pass has lastOffset 0, so it does not
            // recurse again.
            if (!canScroll && lastOffset < 0) {
                reset();
                onLayoutChildren(recycler, state);
            }
        } catch (Exception e) {
        }
    }

    @Override
    public void onScrollStateChanged(int state) {
        super.onScrollStateChanged(state);
        if (state == RecyclerView.SCROLL_STATE_IDLE) recycleViews(mRecycler);
    }

    @Override
    public boolean canScrollHorizontally() {
        return true;
    }

    public void scroll(int position) {
        try {
            // Acts only for a target outside the visible children: a target before the first child
            // is scrolled until its left edge is at 0, and a target after the last child until its
            // right edge meets the view's right edge.
            if (!canScroll || position < 0 || position >= getItemCount() || mRecycler == null) return;
            Boolean left = null;
            View child = getChildAt(0);
            if (child != null && position < getPosition(child)) {
                left = true;
            } else {
                if ((child = getChildAt(getChildCount() - 1)) != null && position > getPosition(child)) {
                    left = false;
                }
            }
            if (left == null) return;
            int pixel = 0;
            if (left) {
                pixel = lastOffset;
                for (int i = lastPosition - 1; ; i--) {
                    if (i < 0) {
                        i = getItemCount() - 1;
                    }
                    View v = mRecycler.getViewForPosition(i);
                    measureChildWithMargins(v, 0, 0);
                    pixel -= getDecoratedMeasuredWidth(v);
                    if (i == position) break;
                }
            } else {
                // Example: width 1000, lastOffset -50, lastPosition 2, items 300 wide, target 5;
                // items 2 to 5 add 1200 to give 1150, and subtracting 1000 leaves a 150-pixel
                // scroll.
                pixel = lastOffset;

                for (int i = lastPosition; ; i++) {
                    if (i > getItemCount() - 1) {
                        // One more time to fill viewport
                        i = 0;
                    }
                    View v = mRecycler.getViewForPosition(i);
                    measureChildWithMargins(v, 0, 0);
                    pixel += getDecoratedMeasuredWidth(v);
                    if (i == position) {
                        pixel -= getWidth();
                        break;
                    }
                }
            }
            scrollHorizontallyBy(pixel, mRecycler, null);
        } catch (Exception e) {
        }

    }

    @Override
    public int scrollHorizontallyBy(
            int dx, RecyclerView.Recycler recycler, RecyclerView.State state) {
        // fill runs before the shift so the revealed side already has views, and the whole dx is
        // reported as consumed.
        if (!canScroll) return 0;
        fill(dx, recycler);
        this.mRecycler = recycler;
        offsetChildrenHorizontal(dx * -1);
        updateLastOffset();
        return dx;
    }

    private void updateLastOffset() {
        View firstView;
        if ((firstView = getChildAt(0)) != null) {
            this.lastOffset = firstView.getLeft();
            this.lastPosition = getPosition(firstView);
        } else {
            reset();
        }
    }

    private void reset() {
        this.lastPosition = 0;
        this.lastOffset = 0;
    }

    private void fill(int dx, RecyclerView.Recycler recycler) {
        // Appends the next item, wrapping from the last item to 0, while the last child's right
        // edge after the shift stays within the width; with width 1000, right edge 1050 and dx
        // 100, 950 fits, so one item is added.
        if (dx > 0) {
            //Right
            while (true) {
                View lastView;
                if ((lastView = getChildAt(getChildCount() - 1)) == null) return;
                if (lastView.getRight() - dx <= getWidth()) {
                    int lastPos = getPosition(lastView);
                    View newView;
                    if (lastPos == getItemCount() - 1) {
                        newView = recycler.getViewForPosition(0);
                    } else {
                        newView = recycler.getViewForPosition(lastPos + 1);
                    }
                    addView(newView);

                    measureChildWithMargins(newView, 0, 0);
                    int width = getDecoratedMeasuredWidth(newView);
                    int height = getDecoratedMeasuredHeight(newView);
                    int left = lastView.getRight();
                    int right = left + width;
                    layoutDecorated(newView, left, 0, right, height);
                } else {
                    return;
                }
            }
        } else {
            //Left
            while (true) {
                View firstView;
                if ((firstView = getChildAt(0)) == null) return;
                // The mirror case: prepends the previous item, wrapping from 0 to the last item,
                // while the first child's left edge after the shift stays at or right of 0.
                if (firstView.getLeft() - dx >= 0) {
                    int firstPos = getPosition(firstView);
                    View newView;
                    if (firstPos == 0) {
                        newView = recycler.getViewForPosition(getItemCount() - 1);
                    } else {
                        newView = recycler.getViewForPosition(firstPos - 1);
                    }
                    addView(newView, 0);
                    measureChildWithMargins(newView, 0, 0);
                    int width = getDecoratedMeasuredWidth(newView);
                    int height = getDecoratedMeasuredHeight(newView);
                    int right = firstView.getLeft();
                    int left = right - width;
                    layoutDecorated(newView, left, 0, right, height);
                } else {
                    break;
                }
            }
        }
    }

    private void recycleViews(RecyclerView.Recycler recycler) {
        for (int i = 0; i < getItemCount(); i++) {
            View v = getChildAt(i);
            if (v == null) return;
            // Children lying wholly left of 0 or right of the width are returned to the recycler.
            if (v.getRight() < 0 || v.getLeft() > getWidth()) {
                //Recycle
                removeAndRecycleViewAt(i, recycler);
            }
        }
    }


}
