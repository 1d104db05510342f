/*
 * Makes pull-to-refresh wait until the finger has moved down ten times the system touch slop from
 * where it touched, and lets an outside callback decide whether the content can still scroll up.
 * Both callbacks live in the companion object, so every instance shares them and they stay set
 * until replaced or cleared. ACTION_DOWN must record the start point before any move is measured
 * against it.
 */
package net.ku.ku.activity.main

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.ViewConfiguration
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

class MainSwipeRefreshLayout : SwipeRefreshLayout {
    /**
     * With a system slop of 8px this is 80px of downward travel.
     */
    private val miniTouchSlop = ViewConfiguration.get(context).scaledTouchSlop * 10
    private var downY: Float = 0f

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    /**
     * A set callback overrides the default check; returning true stops the refresh gesture from
     * starting.
     */
    override fun canChildScrollUp(): Boolean {
        return mCanChildScrollUpCallback?.canSwipeRefreshChildScrollUp() ?: super.canChildScrollUp()
    }

    // Only hand a move to the refresh gesture once it has dragged down further than the enlarged slop
    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        if (!isEnabled) return false
        when (ev.actionMasked) {
            MotionEvent.ACTION_MOVE -> {
                // Example: downY 100, ev.y 150, threshold 80 gives 50 < 80, so the child keeps the
                // move; any upward move gives a negative value and is never intercepted here.
                if ((ev.y - downY) < miniTouchSlop) return false
            }
            MotionEvent.ACTION_DOWN -> {
                downY = ev.y
            }
            else -> {
            }
        }
        // Past the threshold, the base class applies its own rules, including canChildScrollUp.
        return super.onInterceptTouchEvent(ev)
    }

    companion object {
        var mCanChildScrollUpCallback: CanChildScrollUpCallback? = null
        var mCustomRefreshListener: CustomRefreshListener? = null

        fun setCustomRefreshListener(customRefreshListener: CustomRefreshListener?) {
            mCustomRefreshListener = customRefreshListener
        }

        /**
         * Returns false when no listener is set; otherwise runs it and reports true.
         */
        fun runCustomRefreshListener(): Boolean {
            return if (mCustomRefreshListener == null) false else {
                mCustomRefreshListener?.onCustomRefresh()
                true
            }
        }

        fun setCanChildScrollUpCallback(canChildScrollUpCallback: CanChildScrollUpCallback?) {
            mCanChildScrollUpCallback = canChildScrollUpCallback
        }

        fun removeCanChildScrollUpCallback() {
            mCanChildScrollUpCallback = null
        }
    }

    interface CanChildScrollUpCallback {
        fun canSwipeRefreshChildScrollUp(): Boolean
    }

    interface CustomRefreshListener {
        fun onCustomRefresh()
    }
}
