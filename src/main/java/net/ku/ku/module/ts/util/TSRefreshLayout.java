/*
 * The head view is child 0 and the list child 1. The offset moves both down in onLayout, with the
 * head's bottom edge at the offset. onInterceptTouchEvent takes a downward move past the touch
 * slop only while not refreshing and only when the list cannot scroll further up. onTouchEvent
 * then turns the finger's travel into the offset. Every change goes through requestLayout, with no
 * animation.
 */
package net.ku.ku.module.ts.util;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

/**
 * Pull-to-refresh container of one list. Pulling the list down from its top reveals a
 * TSRefreshHeadView above it; letting go once the head is fully shown starts a refresh, and the
 * head stays until setRefreshing(false).
 */
public class TSRefreshLayout extends ViewGroup {
    private final TSRefreshHeadView headView;
    private final int touchSlop;
    private OnRefreshListener listener;
    private boolean refreshing = false;
    /**
     * True only between the intercepted move and the UP or CANCEL that ends it.
     */
    private boolean dragging = false;
    /**
     * Y of the last DOWN; the pull is measured from here, so the slop counts toward it.
     */
    private float downY;
    /**
     * How far the list is pulled down, in pixels.
     */
    private int offset = 0;

    public TSRefreshLayout(Context context) {
        this(context, null);
    }

    public TSRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        headView = new TSRefreshHeadView(context);
        // Put at index 0, so a list added after construction becomes child 1, the only child
        // content() uses.
        addView(headView, 0);
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        this.listener = listener;
    }

    public void setRefreshing(boolean refreshing) {
        this.refreshing = refreshing;
        setOffset(refreshing ? headView.headViewHeight : 0);
    }

    public boolean isRefreshing() {
        return refreshing;
    }

    private View content() {
        // Null until a list is added; then only the head is measured and placed.
        return getChildCount() > 1 ? getChildAt(1) : null;
    }

    private void setOffset(int offset) {
        this.offset = offset;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        View content = content();
        if (content != null) {
            measureChild(content, widthMeasureSpec, heightMeasureSpec);
        }
        headView.measure(MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.EXACTLY), heightMeasureSpec);
        // The size comes from the list and the padding only; the head does not add to it.
        setMeasuredDimension(resolveSize(content == null ? 0 : content.getMeasuredWidth() + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
                resolveSize(content == null ? 0 : content.getMeasuredHeight() + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // The head ignores padding while the list keeps it. E.g. head height 150 and offset 100
        // put the head from -50 to 100, so 100 px of it show. At offset 0 it lies fully above the
        // top edge.
        headView.layout(0, offset - headView.headViewHeight, r - l, offset);
        View content = content();
        if (content != null) {
            int top = getPaddingTop() + offset;
            content.layout(getPaddingLeft(), top, getPaddingLeft() + content.getMeasuredWidth(), top + content.getMeasuredHeight());
        }
    }

    /**
     * The list asks its parent not to intercept once it scrolls; a pull from its top must still
     * reach this layout, so the request only goes on to the parents above.
     */
    @Override
    public void requestDisallowInterceptTouchEvent(boolean disallowIntercept) {
        if (getParent() != null) {
            getParent().requestDisallowInterceptTouchEvent(disallowIntercept);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        View content = content();
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // A list that cannot scroll up is at its top. E.g. with a slop of 16, a 20 px move
                // down from there starts a pull.
                if (!refreshing && content != null && ev.getY() - downY > touchSlop && !content.canScrollVertically(-1)) {
                    dragging = true;
                }
                break;
            default:
                // UP, CANCEL and other actions end any pull, so the next gesture starts fresh.
                dragging = false;
                break;
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!dragging) {
            // Without a pull the event gets the ViewGroup's default handling.
            return super.onTouchEvent(ev);
        }
        switch (ev.getActionMasked()) {
            // E.g. head height 150: a 200 px move gives offset 100, a 400 px move gives 200, an
            // 800 px move is capped at 300, and a move up gives 0.
            case MotionEvent.ACTION_MOVE:
                // Half the finger's travel, up to twice the head's height.
                setOffset((int) Math.max(0, Math.min((ev.getY() - downY) / 2, headView.headViewHeight * 2)));
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                // Only an UP at or past the head's height refreshes; a CANCEL always snaps back.
                // E.g. offset 160 with head 150 refreshes and settles at 150.
                if (ev.getActionMasked() == MotionEvent.ACTION_UP && offset >= headView.headViewHeight) {
                    // The refreshing state is set before onRefresh, so a listener that ends the
                    // refresh at once with setRefreshing(false) is not overridden.
                    setRefreshing(true);
                    if (listener != null) {
                        listener.onRefresh();
                    }
                } else {
                    setOffset(0);
                }
                break;
        }
        return true;
    }

    public interface OnRefreshListener {
        void onRefresh();
    }
}
