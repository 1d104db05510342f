/*
 * Supplies the close button, looking it up by the sm_img_close id in the photo view on each call.
 */
package net.ku.sm.activity.view.beautyInroduction

import androidx.appcompat.widget.AppCompatImageView
import net.ku.sm.R

internal class PhotoInfoViewImgCloseClosure2(private val photoInfoView: PhotoInfoView) : () -> AppCompatImageView {
    override fun invoke(): AppCompatImageView {
        return photoInfoView.findViewById(R.id.sm_img_close)
    }
}
