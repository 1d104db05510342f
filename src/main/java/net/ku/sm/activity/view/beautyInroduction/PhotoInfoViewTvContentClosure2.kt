/*
 * Supplies the content text view, looking it up by the sm_tv_content id in the photo view on each
 * call.
 */
package net.ku.sm.activity.view.beautyInroduction

import androidx.appcompat.widget.AppCompatTextView
import net.ku.sm.R

internal class PhotoInfoViewTvContentClosure2(private val photoInfoView: PhotoInfoView) : () -> AppCompatTextView {
    override fun invoke(): AppCompatTextView {
        return photoInfoView.findViewById(R.id.sm_tv_content)
    }
}
