/*
 * Returns an RHallBeautyHolder's preview to normal scale and hides its touch background, undoing
 * the enlarged pressed look; other holder types fail the cast.
 */
package net.ku.sm.activity.view.rhall

import android.view.View
import androidx.recyclerview.widget.RecyclerView

class RHallContentAdapterOnBindViewHolderClosure19(private val holder: RecyclerView.ViewHolder) : () -> Unit {
    override fun invoke() {
        val beautyHolder = holder as RHallContentAdapter.RHallBeautyHolder
        beautyHolder.ivPreview.scaleX = 1f
        beautyHolder.ivPreview.scaleY = 1f
        beautyHolder.touchBg.visibility = View.GONE
    }
}
