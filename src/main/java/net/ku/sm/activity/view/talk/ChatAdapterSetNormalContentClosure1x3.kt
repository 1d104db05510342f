package net.ku.sm.activity.view.talk

import androidx.constraintlayout.utils.widget.ImageFilterView

/**
 * Resets the image's brightness to 1.0, undoing the 1.2 set by the matching callback.
 */
internal class ChatAdapterSetNormalContentClosure1x3(
    private val view: ImageFilterView
) : () -> Unit {
    override fun invoke() {
        view.brightness = 1.0f
    }
}
