/*
 * Gives the captured text view a rounded background filled with the sm_color_tone_second color,
 * using the same 45 dp radius as the ff7575 variant.
 */
package net.ku.sm.activity.view.beauty

import android.content.res.Resources
import android.graphics.drawable.GradientDrawable
import android.util.TypedValue
import android.widget.TextView
import androidx.core.content.ContextCompat
import kotlin.jvm.functions.Function0
import net.ku.sm.R

internal class BeautyRoomViewV2InitViewClosure8x3(private val view: TextView) : Function0<Unit> {
    override fun invoke() {
        // A fresh GradientDrawable is built on every call, so the view never shares a drawable
        // instance with another view.
        GradientDrawable().let {
            it.setColor(ContextCompat.getColor(view.context, R.color.sm_color_tone_second))
            it.setCornerRadius(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 45F, Resources.getSystem().displayMetrics))
            view.background = it
        }
    }
}
