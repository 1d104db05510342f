/*
 * The view looks up its PinnedHeaderItemDecoration among its item decorations and takes over any
 * gesture whose ACTION_DOWN falls inside the rect that decoration last drew. From then on the rows
 * under the header get none of the gesture. If the ACTION_UP is still inside the header, the
 * listener gets the pinned adapter position. A CANCEL ends the gesture with no report.
 */
package net.ku.ku.module.ts.pinnedheader;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

/**
 * RecyclerView that reports a tap on the header drawn by PinnedHeaderItemDecoration, with the
 * adapter position of the title row it shows.
 */
public class PinnedHeaderRecyclerView extends RecyclerView {
    private OnPinnedHeaderClickListener listener;
    /**
     * True from a DOWN on the header until the gesture's UP or CANCEL.
     */
    private boolean headerPressed = false;

    public PinnedHeaderRecyclerView(@NonNull Context context) {
        super(context);
    }

    public PinnedHeaderRecyclerView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public PinnedHeaderRecyclerView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setOnPinnedHeaderClickListener(OnPinnedHeaderClickListener listener) {
        this.listener = listener;
    }

    /**
     * The first matching decoration, or null when none has been added.
     */
    private PinnedHeaderItemDecoration pinnedDecoration() {
        for (int i = 0; i < getItemDecorationCount(); i++) {
            if (getItemDecorationAt(i) instanceof PinnedHeaderItemDecoration) {
                return (PinnedHeaderItemDecoration) getItemDecorationAt(i);
            }
        }
        return null;
    }

    private boolean onHeader(MotionEvent e) {
        PinnedHeaderItemDecoration decoration = pinnedDecoration();
        // With no listener nothing is taken, so a tap on the header goes to the row drawn under
        // it.
        return listener != null && decoration != null && decoration.getPinnedPosition() != NO_POSITION
                && decoration.getPinnedRect().contains((int) e.getX(), (int) e.getY());
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        if (e.getActionMasked() == MotionEvent.ACTION_DOWN) {
            headerPressed = onHeader(e);
            if (headerPressed) {
                // Intercepting at DOWN sends this gesture's later events to onTouchEvent rather
                // than to the children.
                return true;
            }
        }
        return super.onInterceptTouchEvent(e);
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        if (headerPressed) {
            if (e.getActionMasked() == MotionEvent.ACTION_UP) {
                headerPressed = false;
                // Checked again at UP: a finger that slid off the header, or a header that
                // scrolled away, gives no click.
                if (onHeader(e)) {
                    listener.onPinnedHeaderClick(pinnedDecoration().getPinnedPosition());
                }
            } else if (e.getActionMasked() == MotionEvent.ACTION_CANCEL) {
                headerPressed = false;
            }
            // Every event of a header press is consumed, so the list does not scroll while it
            // lasts.
            return true;
        }
        return super.onTouchEvent(e);
    }

    public interface OnPinnedHeaderClickListener {
        void onPinnedHeaderClick(int adapterPosition);
    }
}
