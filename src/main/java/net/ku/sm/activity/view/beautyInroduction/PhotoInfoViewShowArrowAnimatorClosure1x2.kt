/*
 * Listens to the arrow show animation: at its start both arrows are disabled, made fully
 * transparent and given their visibility for the current page, and at its end they are enabled
 * again.
 */
package net.ku.sm.activity.view.beautyInroduction

import android.animation.Animator
import android.view.View

class PhotoInfoViewShowArrowAnimatorClosure1x2 internal constructor(
    private val photoInfoView: PhotoInfoView
) : Animator.AnimatorListener {
    override fun onAnimationStart(animation: Animator) {
        photoInfoView.imgPre.isEnabled = false
        photoInfoView.imgNext.isEnabled = false
        // Starting from alpha 0 keeps the arrows from flashing at full opacity before the
        // animation takes over.
        photoInfoView.imgPre.alpha = 0F
        photoInfoView.imgNext.alpha = 0F
        // Only show the arrows that lead to an existing page
        photoInfoView.imgPre.visibility = if (photoInfoView.photoViewPager.currentItem > 0) View.VISIBLE else View.GONE
        // With 5 items (size - 1 = 4), next is GONE on page 4 and VISIBLE on pages 0 to 3, while
        // previous is GONE only on page 0.
        photoInfoView.imgNext.visibility =
            if (photoInfoView.dataList.size - 1 <= photoInfoView.photoViewPager.currentItem) View.GONE else View.VISIBLE
    }

    override fun onAnimationEnd(animation: Animator) {
        photoInfoView.imgPre.isEnabled = true
        photoInfoView.imgNext.isEnabled = true
    }

    override fun onAnimationCancel(animation: Animator) {}

    override fun onAnimationRepeat(animation: Animator) {}
}
