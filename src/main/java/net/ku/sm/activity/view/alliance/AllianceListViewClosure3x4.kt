/*
 * Zero-argument action that, when invoked, tints the captured TextView's background with the
 * sm_color_tone_third color.
 */
package net.ku.sm.activity.view.alliance

import android.content.res.ColorStateList
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat

import net.ku.sm.R

internal class AllianceListViewClosure3x4(private val textView: TextView) : () -> Unit {
    override fun invoke() {
        // The color comes from the view's own context, so the tint is recomputed on every call.
        ViewCompat.setBackgroundTintList(
            textView,
            ColorStateList.valueOf(
                ContextCompat.getColor(
                    textView.context,
                    R.color.sm_color_tone_third
                )
            )
        )
    }
}
