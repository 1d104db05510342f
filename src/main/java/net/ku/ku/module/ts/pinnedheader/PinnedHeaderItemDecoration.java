/*
 * Each frame this finds the nearest title row at or above the first visible child, binds it into a
 * holder kept from frame to frame, measures it to the list's inner width and draws it at the top
 * over the rows. When the next title row comes within the header's height, the header is drawn
 * higher by the overlap. The position and rectangle it last drew are kept for
 * PinnedHeaderRecyclerView, which tests taps against them.
 */
package net.ku.ku.module.ts.pinnedheader;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import net.ku.ku.module.ts.expand.RecyclerExpandBaseAdapter;

/**
 * Draws the title row of the group at the top of the list over the rows that scroll under it;
 * the next title pushes it up. Works with a RecyclerExpandBaseAdapter.
 */
public class PinnedHeaderItemDecoration extends RecyclerView.ItemDecoration {
    /**
     * Reused across frames and created again only when the title row's view type changes;
     * otherwise it is only bound again.
     */
    private RecyclerView.ViewHolder pinnedHolder;
    private int pinnedViewType;
    private int pinnedPosition = RecyclerView.NO_POSITION;
    private final Rect pinnedRect = new Rect();

    @Override
    @SuppressWarnings("unchecked")
    public void onDrawOver(@NonNull Canvas c, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        // Reset before the early returns, so a frame that draws no header reports NO_POSITION and
        // an empty rect, and no tap is taken for it.
        pinnedPosition = RecyclerView.NO_POSITION;
        pinnedRect.setEmpty();
        if (!(parent.getAdapter() instanceof RecyclerExpandBaseAdapter) || parent.getChildCount() == 0) {
            return;
        }
        RecyclerExpandBaseAdapter<?, ?, RecyclerView.ViewHolder> adapter = (RecyclerExpandBaseAdapter<?, ?, RecyclerView.ViewHolder>) parent.getAdapter();
        int first = parent.getChildAdapterPosition(parent.getChildAt(0));
        int position = first;
        // Walks back from the first visible row to its group's title; e.g. first = 7 with title
        // rows at 0 and 5 gives 5. A first child with no adapter position (-1) skips the loop and
        // returns below.
        while (position >= 0 && !adapter.isPinnedPosition(position)) {
            position--;
        }
        if (position < 0) {
            return;
        }
        int viewType = adapter.getItemViewType(position);
        if (pinnedHolder == null || pinnedViewType != viewType) {
            pinnedHolder = adapter.onCreatePinnedViewHolder(parent, viewType);
            pinnedViewType = viewType;
        }
        adapter.onBindPinnedViewHolder(pinnedHolder, position);
        View header = pinnedHolder.itemView;
        int width = parent.getWidth() - parent.getPaddingLeft() - parent.getPaddingRight();
        // Exact inner width, but unbounded height, so the header takes its own height.
        header.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        // Laid out at the origin; the canvas translation below places it on screen.
        header.layout(0, 0, header.getMeasuredWidth(), header.getMeasuredHeight());

        // The next title row pushes the pinned one up once it reaches its bottom edge.
        int offset = 0;
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            int childPosition = parent.getChildAdapterPosition(child);
            // Only the first later title row found matters, hence the break. E.g. header height 60
            // and that row's top at 40 give offset -20, so the header is drawn 20 px higher; a top
            // of 60 or more leaves it in place.
            if (childPosition > position && childPosition != RecyclerView.NO_POSITION && adapter.isPinnedPosition(childPosition)) {
                if (child.getTop() < header.getMeasuredHeight()) {
                    offset = child.getTop() - header.getMeasuredHeight();
                }
                break;
            }
        }
        int left = parent.getPaddingLeft();
        int top = parent.getPaddingTop() + offset;
        c.save();
        c.translate(left, top);
        header.draw(c);
        c.restore();
        pinnedPosition = position;
        // In the RecyclerView's own coordinates, which are the ones its MotionEvents carry.
        pinnedRect.set(left, top, left + header.getMeasuredWidth(), top + header.getMeasuredHeight());
    }

    /**
     * Adapter position of the title row drawn at the top, or NO_POSITION.
     */
    public int getPinnedPosition() {
        return pinnedPosition;
    }

    /**
     * The same object is reset and set again every frame, so a caller sees the latest drawn
     * bounds.
     */
    public Rect getPinnedRect() {
        return pinnedRect;
    }
}
