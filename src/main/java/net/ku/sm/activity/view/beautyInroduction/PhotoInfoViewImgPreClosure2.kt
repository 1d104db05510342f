/*
 * Supplies the previous arrow, looking it up by sm_img_pre in the photo view on each call.
 */
package net.ku.sm.activity.view.beautyInroduction

import net.ku.sm.R
import net.ku.sm.ui.ShadowImageView

internal class PhotoInfoViewImgPreClosure2(private val photoInfoView: PhotoInfoView) : () -> ShadowImageView {
    override fun invoke(): ShadowImageView {
        return photoInfoView.findViewById(R.id.sm_img_pre)
    }
}
