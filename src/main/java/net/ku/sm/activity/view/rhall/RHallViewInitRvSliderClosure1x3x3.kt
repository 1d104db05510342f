/*
 * Touch-release callback for the slider button: it resets the background to transparent, removing
 * the pressed colour.
 */
package net.ku.sm.activity.view.rhall

import android.graphics.Color

import androidx.appcompat.widget.AppCompatImageView

internal class RHallViewInitRvSliderClosure1x3x3(
    private val view: AppCompatImageView
) : () -> Unit {
    override fun invoke() {
        applyColor()
    }

    private fun applyColor() {
        view.setBackgroundColor(Color.TRANSPARENT)
    }
}
