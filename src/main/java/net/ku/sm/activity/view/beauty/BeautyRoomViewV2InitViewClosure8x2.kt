/*
 * Gives the captured text view a new rounded background filled with the sm_color_ff7575 color each
 * time it is invoked.
 */
package net.ku.sm.activity.view.beauty

import android.content.res.Resources
import android.graphics.drawable.GradientDrawable
import android.util.TypedValue
import android.widget.TextView
import androidx.core.content.ContextCompat
import kotlin.jvm.functions.Function0
import net.ku.sm.R

internal class BeautyRoomViewV2InitViewClosure8x2(private val view: TextView) : Function0<Unit> {
    override fun invoke() {
        GradientDrawable().let {
            it.setColor(ContextCompat.getColor(view.context, R.color.sm_color_ff7575))
            // The radius uses Resources.getSystem() metrics, not the view's own. On a density-3.0
            // display, 45 dp becomes 135 px.
            it.setCornerRadius(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 45F, Resources.getSystem().displayMetrics))
            view.background = it
        }
    }
}
