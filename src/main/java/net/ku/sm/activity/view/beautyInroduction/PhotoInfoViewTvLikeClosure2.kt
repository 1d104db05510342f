/*
 * Supplies the like count text view found by sm_tv_like in the photo view on each call.
 */
package net.ku.sm.activity.view.beautyInroduction

import android.widget.TextView
import net.ku.sm.R

internal class PhotoInfoViewTvLikeClosure2(private val photoInfoView: PhotoInfoView) : () -> TextView {
    override fun invoke(): TextView {
        return photoInfoView.findViewById(R.id.sm_tv_like)
    }
}
