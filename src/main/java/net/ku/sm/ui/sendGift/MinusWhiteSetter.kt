/*
 * File-private no-argument function that, when invoked, sets the held ImageFilterView's image to
 * sm_btn_minus_white.
 */
package net.ku.sm.ui.sendGift

import androidx.constraintlayout.utils.widget.ImageFilterView

import net.ku.sm.R

private class MinusWhiteSetter(private val view: ImageFilterView) : Function0<Unit> {
    override fun invoke() {
        view.setImageResource(R.drawable.sm_btn_minus_white)
    }
}
