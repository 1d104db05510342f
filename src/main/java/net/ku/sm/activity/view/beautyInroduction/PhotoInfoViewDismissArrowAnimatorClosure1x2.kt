/*
 * Listens to the arrow dismiss animation: the previous and next arrows stay disabled while it runs
 * and are removed from layout when it ends.
 */
package net.ku.sm.activity.view.beautyInroduction

import android.animation.Animator
import android.view.View

class PhotoInfoViewDismissArrowAnimatorClosure1x2 internal constructor(
    private val photoInfoView: PhotoInfoView
) : Animator.AnimatorListener {
    override fun onAnimationStart(animation: Animator) {
        photoInfoView.imgPre.isEnabled = false
        photoInfoView.imgNext.isEnabled = false
    }

    override fun onAnimationEnd(animation: Animator) {
        photoInfoView.imgPre.visibility = View.GONE
        photoInfoView.imgNext.visibility = View.GONE
        // Enabling them while GONE leaves them clickable for the next show, whose listener
        // disables them again at its start.
        photoInfoView.imgPre.isEnabled = true
        photoInfoView.imgNext.isEnabled = true
    }

    override fun onAnimationCancel(animation: Animator) {}

    override fun onAnimationRepeat(animation: Animator) {}
}
