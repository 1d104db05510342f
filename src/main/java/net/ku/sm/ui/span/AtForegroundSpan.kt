/*
 * Replaces a span's text with its inner part, dropping one char at each end. That part is measured
 * and drawn with the same temporary bold and colour, so the width reserved matches what is drawn.
 */
package net.ku.sm.ui.span

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Typeface
import android.text.style.ReplacementSpan
import androidx.core.content.ContextCompat
import net.ku.sm.R

/**
 * Shows an "[@name]" tag as "@name": the brackets (first and last char) are dropped, the rest is
 * drawn in the tag colour (unless changeColor is false) and bold (unless isBold is false).
 */
class AtForegroundSpan(
    context: Context,
    private val changeColor: Boolean = true,
    private val isBold: Boolean = true
) : ReplacementSpan() {

    private var textColor = ContextCompat.getColor(context, R.color.sm_color_0095ff)

    fun setTextColor(color: Int) {
        textColor = color
    }

    /**
     * The paint is shared with the rest of the line, so its typeface and colour are put back in
     * finally, even when the block throws.
     */
    private fun <T> withStyle(paint: Paint, block: () -> T): T {
        val typeface = paint.typeface
        val color = paint.color
        if (isBold) paint.typeface = Typeface.create(typeface, Typeface.BOLD)
        if (changeColor) paint.color = textColor
        return try {
            block()
        } finally {
            paint.typeface = typeface
            paint.color = color
        }
    }

    override fun getSize(paint: Paint, text: CharSequence?, start: Int, end: Int, fm: Paint.FontMetricsInt?): Int {
        if (text == null || end - start < 2) return 0
        fm?.let { paint.getFontMetricsInt(it) }
        // For "[@bob]" at start 0 and end 6, chars 1 to 5 ("@bob") are measured. fm keeps the
        // plain paint's metrics, so the line height is unchanged.
        return withStyle(paint) { paint.measureText(text, start + 1, end - 1).toInt() }
    }

    override fun draw(canvas: Canvas, text: CharSequence?, start: Int, end: Int, x: Float, top: Int, y: Int, bottom: Int, paint: Paint) {
        if (text == null || end - start < 2) return
        withStyle(paint) { canvas.drawText(text, start + 1, end - 1, x, y.toFloat(), paint) }
    }
}
