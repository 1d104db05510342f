package net.ku.sm.activity.view.talk

import androidx.constraintlayout.utils.widget.ImageFilterView

/**
 * Sets the image's brightness to 1.2, above the 1.0 that the matching callback restores.
 */
internal class ChatAdapterSetNormalContentClosure1x2(
    private val view: ImageFilterView
) : () -> Unit {
    override fun invoke() {
        view.brightness = 1.2f
    }
}
