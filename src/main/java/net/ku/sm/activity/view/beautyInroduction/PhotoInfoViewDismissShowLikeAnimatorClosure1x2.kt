/*
 * Listens to the like-overlay dismiss animation and, once it ends, hides the overlay and sets its
 * alpha back to 0.90.
 */
package net.ku.sm.activity.view.beautyInroduction

import android.animation.Animator
import android.view.View

class PhotoInfoViewDismissShowLikeAnimatorClosure1x2 internal constructor(
    private val photoInfoView: PhotoInfoView
) : Animator.AnimatorListener {
    override fun onAnimationStart(animation: Animator) {
    }

    override fun onAnimationEnd(animation: Animator) {
        photoInfoView.imgShowLike.visibility = View.GONE
        // Set while hidden, so the next showing starts at 0.90 whatever alpha the animation left
        // behind.
        photoInfoView.imgShowLike.alpha = 0.90f
    }

    override fun onAnimationCancel(animation: Animator) {}

    override fun onAnimationRepeat(animation: Animator) {}
}
