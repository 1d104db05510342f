/*
 * Smooth scroller that snaps the target item to the start edge on both axes, so the item scrolled
 * to lands at the top or left rather than at the nearest edge.
 */
package net.ku.ku.activity.main.fragment

import android.content.Context
import androidx.recyclerview.widget.LinearSmoothScroller

class IndexFragmentInitViewClosure6 internal constructor(context: Context) : LinearSmoothScroller(context) {
    override fun getHorizontalSnapPreference() = SNAP_TO_START

    override fun getVerticalSnapPreference() = SNAP_TO_START
}
