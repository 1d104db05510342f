/*
 * Each call sets the white album arrow drawable on the image view passed at construction.
 */
package net.ku.sm.activity.view.beautyInroduction

import net.ku.sm.R
import net.ku.sm.ui.ShadowImageView

internal class PhotoInfoViewSetViewClosure3x3(private val imageView: ShadowImageView) : () -> Unit {
    override fun invoke() {
        imageView.setImageResource(R.drawable.sm_btn_albumarrow_white)
    }
}
