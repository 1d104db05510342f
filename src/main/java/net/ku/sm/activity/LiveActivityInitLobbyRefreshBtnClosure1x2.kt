/*
 * Gives the lobby refresh Layer a rounded background: a GradientDrawable filled with
 * sm_color_cc000000, with a 1 dp stroke in sm_color_ccc and 20 dp corners.
 */
package net.ku.sm.activity

import android.content.res.Resources
import android.graphics.drawable.GradientDrawable
import android.util.TypedValue
import androidx.constraintlayout.helper.widget.Layer
import androidx.core.content.ContextCompat
import net.ku.sm.R

internal class LiveActivityInitLobbyRefreshBtnClosure1x2(private val layer: Layer) : () -> Unit {
    override fun invoke() {
        val backgroundColor = ContextCompat.getColor(layer.context, R.color.sm_color_cc000000)
        // Both sizes use the system display metrics, not the layer's context. The stroke width is
        // truncated to whole pixels, so 2.625 px becomes 2, while the corner radius keeps its
        // fraction.
        val strokeWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1f, Resources.getSystem().displayMetrics).toInt()
        val strokeColor = ContextCompat.getColor(layer.context, R.color.sm_color_ccc)
        val cornerRadius = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20f, Resources.getSystem().displayMetrics)
        val gradientDrawable = GradientDrawable().apply {
            setColor(backgroundColor)
            setStroke(strokeWidth, strokeColor)
            this.cornerRadius = cornerRadius
        }
        layer.background = gradientDrawable
    }
}
