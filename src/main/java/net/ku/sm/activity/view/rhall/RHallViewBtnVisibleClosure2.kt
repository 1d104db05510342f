/*
 * Builds the slider's toggle button with a generated id; the slider list's end constraint points
 * to it. A setVisibility override reacts when the button is hidden.
 */
package net.ku.sm.activity.view.rhall

import android.content.Context

import androidx.appcompat.widget.AppCompatImageView
import androidx.core.view.ViewCompat

internal class RHallViewBtnVisibleClosure2(
    private val context: Context
) : () -> AppCompatImageView {
    override fun invoke(): AppCompatImageView {
        return object : AppCompatImageView(context) {
            override fun setVisibility(visibility: Int) {
                super.setVisibility(visibility)
                // Hiding the button while it is unselected triggers its click handler
                if (visibility == GONE && !isSelected){
                    performClick()
                }
            }
        }.apply { id = ViewCompat.generateViewId() }
    }
}
