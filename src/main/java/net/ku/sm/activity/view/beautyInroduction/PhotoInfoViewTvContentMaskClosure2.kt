/*
 * Supplies the view found by sm_tv_content_mask in the photo view on each call.
 */
package net.ku.sm.activity.view.beautyInroduction

import android.view.View
import net.ku.sm.R

internal class PhotoInfoViewTvContentMaskClosure2(private val photoInfoView: PhotoInfoView) : () -> View {
    override fun invoke(): View {
        return photoInfoView.findViewById(R.id.sm_tv_content_mask)
    }
}
