/*
 * Supplies the Space found by the sm_space_tv_content_measure id in the photo view on each call.
 */
package net.ku.sm.activity.view.beautyInroduction

import android.widget.Space
import net.ku.sm.R

internal class PhotoInfoViewSpaceTvContentMaxHeightClosure2(private val photoInfoView: PhotoInfoView) : () -> Space {
    override fun invoke(): Space {
        return photoInfoView.findViewById(R.id.sm_space_tv_content_measure)
    }
}
