package net.ku.sm.activity.view.beautyInroduction

import android.annotation.SuppressLint
import android.view.MotionEvent
import android.view.View

/** Forwards touches on a page to the view's gesture detector. */
class PhotoInfoViewPhotoInfoAdapterOnBindViewHolderClosure2 internal constructor(
    private val photoInfoView: PhotoInfoView
) : View.OnTouchListener {
    /**
     * Touches are handed straight to the detector with no click handling here, hence the
     * accessibility lint is suppressed.
     */
    @SuppressLint("ClickableViewAccessibility")
    override fun onTouch(v: View, event: MotionEvent): Boolean {
        // The detector's result decides whether the page consumes the event.
        return photoInfoView.g.onTouchEvent(event)
    }
}
