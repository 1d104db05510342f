/*
 * A centred badge of white text on a rounded drawable whose fill colour setBgColor can change at
 * any time.
 */
package net.ku.sm.ui

import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.view.Gravity
import androidx.annotation.ColorRes
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import net.ku.sm.R
import net.ku.sm.util.extensions.toPX

/**
 * The small live badge ("LIVE", "18+") on rank and introduction rows: white text on a rounded
 * tag whose colour setBgColor sets.
 */
class SMRankLiveView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = android.R.attr.textViewStyle
) : AppCompatTextView(context, attrs, defStyleAttr) {

    /**
     * One drawable is kept for the view's life, so setBgColor can recolour it without replacing
     * the background.
     */
    private val bg = GradientDrawable().apply { cornerRadius = 3f.toPX() }

    init {
        gravity = Gravity.CENTER
        setTextColor(ContextCompat.getColor(context, R.color.sm_color_white))
        // The default colour; callers override it through setBgColor.
        setBgColor(R.color.sm_color_ff0000)
        background = bg
    }

    fun setBgColor(@ColorRes colorRes: Int) {
        bg.setColor(ContextCompat.getColor(context, colorRes))
        // Redraws so the new fill shows at once.
        invalidate()
    }
}
