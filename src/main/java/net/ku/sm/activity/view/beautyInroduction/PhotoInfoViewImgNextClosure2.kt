/*
 * Supplies the next arrow, looking it up by the sm_img_next id in the photo view on each call.
 */
package net.ku.sm.activity.view.beautyInroduction

import net.ku.sm.R
import net.ku.sm.ui.ShadowImageView

internal class PhotoInfoViewImgNextClosure2(private val photoInfoView: PhotoInfoView) : () -> ShadowImageView {
    override fun invoke(): ShadowImageView {
        return photoInfoView.findViewById(R.id.sm_img_next)
    }
}
