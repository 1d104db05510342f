/*
 * Touch-down callback for the slider button: it paints the button's background with the colour
 * passed in.
 */
package net.ku.sm.activity.view.rhall

import androidx.appcompat.widget.AppCompatImageView

internal class RHallViewInitRvSliderClosure1x3x2(
    private val view: AppCompatImageView,
    private val touchDownColor: Int
) : () -> Unit {
    override fun invoke() {
        applyColor()
    }

    private fun applyColor() {
        view.setBackgroundColor(touchDownColor)
    }
}
