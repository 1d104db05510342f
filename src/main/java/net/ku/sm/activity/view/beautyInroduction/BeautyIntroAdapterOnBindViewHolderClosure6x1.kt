/*
 * Callback handed to MxViewAnimationUtil.setBeautyImg for a photo cell; it sets the
 * sm_color_efefef stroke after the adapter cleared the stroke to 0 at bind time.
 */
package net.ku.sm.activity.view.beautyInroduction

import androidx.core.content.ContextCompat
import net.ku.sm.R
import net.ku.sm.ui.MxImageView

internal class BeautyIntroAdapterOnBindViewHolderClosure6x1(
    private val imageView: MxImageView
) : (() -> Unit) {
    override fun invoke() {
        imageView.setStrokeColor(ContextCompat.getColor(imageView.context, R.color.sm_color_efefef))
    }
}
