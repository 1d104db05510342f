/*
 * Keeps the activity's content view sized to the part of the window the keyboard leaves visible.
 * On every global layout pass it compares the visible frame height with the root view height. When
 * the visible area is more than a quarter smaller, it treats the keyboard as shown and reports
 * that to the listener. It sets the child's height to the visible height and asks for a new
 * layout. The companion's assistActivity builds the instance without storing it; the registered
 * layout listener refers to it.
 */
package net.ku.ku.util

import android.app.Activity
import android.graphics.Rect
import android.view.View
import android.widget.FrameLayout

class AndroidBug5497Workaround private constructor(
    activity: Activity,
    keyboardVisibilityListener: KeyboardVisibilityListener
) {
    private val mChildOfContent: View
    private val frameLayoutParams: FrameLayout.LayoutParams
    /**
     * Starts at 0, so the first layout pass with a nonzero visible height always resizes and
     * notifies.
     */
    private var usableHeightPrevious: Int = 0

    init {
        val content = activity.findViewById(android.R.id.content) as FrameLayout
        mChildOfContent = content.getChildAt(0)
        mChildOfContent.viewTreeObserver.addOnGlobalLayoutListener {
            possiblyResizeChildOfContent(keyboardVisibilityListener)
        }
        // The content child must sit in FrameLayout params, or this cast throws.
        frameLayoutParams = mChildOfContent.layoutParams as FrameLayout.LayoutParams
    }

    private fun possiblyResizeChildOfContent(keyboardVisibilityListener: KeyboardVisibilityListener) {
        val usableHeightNow = computeUsableHeight()
        if (usableHeightNow != usableHeightPrevious) {
            val rootViewHeight = mChildOfContent.rootView.height
            val heightDifference = rootViewHeight - usableHeightNow
            // Example: root 2000 and usable 1200 give a difference of 800, which is more than 500,
            // so the keyboard counts as shown. The height becomes 2000 − 800 = 1200.
            if (heightDifference > rootViewHeight / 4) {
                // keyboard probably just became visible
                frameLayoutParams.height = rootViewHeight - heightDifference
                keyboardVisibilityListener.keyboardVisibilityChange(true)
            } else {
                // keyboard probably just became hidden
                frameLayoutParams.height = usableHeightNow
                keyboardVisibilityListener.keyboardVisibilityChange(false)
            }
            mChildOfContent.requestLayout()
            // Remembering the height makes later passes with no change skip the resize, so
            // requestLayout does not loop.
            usableHeightPrevious = usableHeightNow
        }
    }

    private fun computeUsableHeight(): Int {
        val r = Rect()
        mChildOfContent.getWindowVisibleDisplayFrame(r)
        // Height in pixels of the visible window frame, which leaves out the area the keyboard
        // covers.
        return r.bottom - r.top
    }

    interface KeyboardVisibilityListener {
        fun keyboardVisibilityChange(showing: Boolean)
    }

    companion object {
        fun assistActivity(activity: Activity, keyboardVisibilityListener: KeyboardVisibilityListener) {
            AndroidBug5497Workaround(activity, keyboardVisibilityListener)
        }
    }
}
