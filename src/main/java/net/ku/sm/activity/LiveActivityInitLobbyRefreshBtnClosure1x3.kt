/*
 * Builds a rounded, outlined background for the wrapped constraint Layer when invoked: a fill from
 * one color resource, a 1dp stroke in another, and a 20dp corner radius.
 */
package net.ku.sm.activity

import android.content.res.Resources
import android.graphics.drawable.GradientDrawable
import android.util.TypedValue
import androidx.constraintlayout.helper.widget.Layer
import androidx.core.content.ContextCompat
import net.ku.sm.R

internal class LiveActivityInitLobbyRefreshBtnClosure1x3(private val layer: Layer):()->Unit{
    override fun invoke(){
        layer.background=GradientDrawable().apply{
            setColor(ContextCompat.getColor(layer.context, R.color.sm_color_80000000))
            // Converts dp using the system display metrics rather than the layer's context; toInt
            // truncates, so at density 2.75 the stroke is 2.75 becomes 2px.
            val stroke = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1f, Resources.getSystem().displayMetrics)
            setStroke(stroke.toInt(), ContextCompat.getColor(layer.context, R.color.sm_color_ccc))
            cornerRadius = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20f, Resources.getSystem().displayMetrics)
        }
    }
}
