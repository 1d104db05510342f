package net.ku.sm.util

import android.app.Activity
import android.graphics.Rect
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout

/**
 * In full screen, adjustResize does not shrink the content when the soft keyboard opens: this
 * resizes the activity's content view to the visible part of the window.
 */
class AndroidBug5497Workaround private constructor(private val child: View) {

    companion object {
        @JvmStatic
        fun assistActivity(activity: Activity) {
            val child = activity.findViewById<FrameLayout>(android.R.id.content)?.getChildAt(0) ?: return
            AndroidBug5497Workaround(child)
        }
    }

    private var usableHeightPrevious = 0

    init {
        child.viewTreeObserver.addOnGlobalLayoutListener { possiblyResizeChildOfContent() }
    }

    private fun possiblyResizeChildOfContent() {
        val r = Rect()
        child.getWindowVisibleDisplayFrame(r)
        val usableHeightNow = r.bottom
        if (usableHeightNow == usableHeightPrevious) return
        val fullHeight = child.rootView.height
        // A difference of more than a quarter of the screen means the keyboard is showing.
        child.layoutParams.height =
            if (fullHeight - usableHeightNow > fullHeight / 4) usableHeightNow else ViewGroup.LayoutParams.MATCH_PARENT
        child.requestLayout()
        usableHeightPrevious = usableHeightNow
    }
}
