/*
 * When invoked, enlarges the preview image of an RHallBeautyHolder to 110% and shows its touch
 * background; a holder of any other type makes the cast throw.
 */
package net.ku.sm.activity.view.rhall

import android.view.View
import androidx.recyclerview.widget.RecyclerView

class RHallContentAdapterOnBindViewHolderClosure18(private val holder: RecyclerView.ViewHolder) : () -> Unit {
    override fun invoke() {
        val beautyHolder = holder as RHallContentAdapter.RHallBeautyHolder
        beautyHolder.ivPreview.scaleX = 1.1f
        beautyHolder.ivPreview.scaleY = 1.1f
        beautyHolder.touchBg.visibility = View.VISIBLE
    }
}
