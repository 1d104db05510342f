/*
 * Declares callbacks for clicks and touch-downs on a background, plus helpers measuring a view's
 * window bounds.
 */
package net.ku.sm.activity

import android.view.View

interface TouchBgContract {
    fun clickOnBackground(x: Float, y: Float)
    fun touchDownOnBackground(x: Float, y: Float)
}

@JvmName("viewPosInWindow")
fun getViewPosInWindow(view: View): ViewPos = view.getViewPosInWindow()

// Bounds of the view in window coordinates.
fun View.getViewPosInWindow(): ViewPos {
    val location = IntArray(2)
    getLocationInWindow(location)
    val left = location[0].toFloat()
    val top = location[1].toFloat()
    // Left 10 with width 100 gives right 110.
    return ViewPos(left, top, width + left, height + top)
}
