/*
 * Turns gestures on the photo into overlay actions: a confirmed single tap toggles the previous
 * and next arrows, and a double tap shows the like overlay or hides it.
 */
package net.ku.sm.activity.view.beautyInroduction

import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View

/** Single tap toggles the arrows, double tap toggles the like overlay. */
class PhotoInfoViewGClosure internal constructor(
    private val photoInfoView: PhotoInfoView
) : GestureDetector.SimpleOnGestureListener() {
    /**
     * Returning true marks the down event as handled, so the view keeps getting the rest of the
     * gesture and taps can be detected.
     */
    override fun onDown(e: MotionEvent): Boolean {
        return true
    }

    override fun onSingleTapConfirmed(e: MotionEvent): Boolean {
        checkArrow()
        return super.onSingleTapConfirmed(e)
    }

    override fun onDoubleTap(e: MotionEvent): Boolean {
        if (photoInfoView.imgShowLike.visibility != View.VISIBLE) {
            photoInfoView.showLike()
            photoInfoView.selectData?.let {
                // Only an item with isLike == 0 gets a like click; an already liked item just
                // shows the overlay.
                if (it.isLike == 0)
                    photoInfoView.imgLike.performClick()
            }
        } else {
            photoInfoView.hideLike()
        }
        return super.onDoubleTap(e)
    }

    private fun checkArrow() {
        // If either arrow is visible, both are hidden; only when both are hidden are they shown.
        if (photoInfoView.imgPre.visibility == View.VISIBLE || photoInfoView.imgNext.visibility == View.VISIBLE) {
            photoInfoView.hideArrow()
        } else {
            photoInfoView.showArrow(true)
        }
    }
}
