/*
 * Lazily creates the slider's container layout with a generated id; the content list and empty
 * state constrain below it.
 */
package net.ku.sm.activity.view.rhall

import android.content.Context

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.ViewCompat

internal class RHallViewSliderLayoutClosure2(
    private val context: Context
) : () -> ConstraintLayout {
    override fun invoke(): ConstraintLayout {
        return ConstraintLayout(context).apply { id = ViewCompat.generateViewId() }
    }
}
