/*
 * Supplies the photo ViewPager2, looking it up by the sm_photo_view_pager id in the photo view on
 * each call.
 */
package net.ku.sm.activity.view.beautyInroduction

import androidx.viewpager2.widget.ViewPager2
import net.ku.sm.R

internal class PhotoInfoViewPhotoViewPagerClosure2(private val photoInfoView: PhotoInfoView) : () -> ViewPager2 {
    override fun invoke(): ViewPager2 {
        return photoInfoView.findViewById(R.id.sm_photo_view_pager)
    }
}
