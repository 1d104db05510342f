/*
 * A ReplacementSpan that draws the span's text on a rounded background, with padding inside it and
 * margins outside. It drops the first and last character of the span range. getSize measures the
 * inner text and stores the width in textWidth, and draw reuses that value, so draw relies on
 * getSize having run for the same span. All sizes are dp converted with the system display
 * metrics.
 */
package net.ku.sm.ui.span

import android.content.Context
import android.content.res.Resources
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.text.style.ReplacementSpan
import android.util.TypedValue
import androidx.core.content.ContextCompat
import net.ku.sm.R
import net.ku.sm.SmApp

class AtBackgroundSpan(context: Context) : ReplacementSpan() {
    private val bgPaint: Paint
    /**
     * The conversion uses Resources.getSystem() metrics, not the metrics of the passed context.
     */
    var radius = TypedValue.applyDimension(
        TypedValue.COMPLEX_UNIT_DIP, 5f, Resources.getSystem().displayMetrics)
    /**
     * bgPaint takes this colour once in init, so a later change to backgroundColor does not reach
     * the paint.
     */
    var backgroundColor = ContextCompat.getColor(context, R.color.sm_color_cceaff)
    var textColor = ContextCompat.getColor(context, R.color.sm_color_0095ff)
    var paddingTop = TypedValue.applyDimension(
        TypedValue.COMPLEX_UNIT_DIP, 3f, Resources.getSystem().displayMetrics)
    var paddingBottom = TypedValue.applyDimension(
        TypedValue.COMPLEX_UNIT_DIP, 3f, Resources.getSystem().displayMetrics)
    var paddingStart = TypedValue.applyDimension(
        TypedValue.COMPLEX_UNIT_DIP, 5f, Resources.getSystem().displayMetrics)
    var paddingEnd = TypedValue.applyDimension(
        TypedValue.COMPLEX_UNIT_DIP, 5f, Resources.getSystem().displayMetrics)
    var marginStart = TypedValue.applyDimension(
        TypedValue.COMPLEX_UNIT_DIP, 2f, Resources.getSystem().displayMetrics)
    var marginEnd = TypedValue.applyDimension(
        TypedValue.COMPLEX_UNIT_DIP, 2f, Resources.getSystem().displayMetrics)
    /**
     * Holds the width from the latest getSize call.
     */
    private var textWidth = 0

    init {
        this.bgPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = backgroundColor
        }
    }

    override fun getSize(paint: Paint, text: CharSequence?, start: Int, end: Int, fm: Paint.FontMetricsInt?): Int {
        // ORing the values gives a negative result if any one of them is negative. For example,
        // start=3 and end=2 give end - start = -1. This path only logs.
        val hasIllegalCharacter = (start or end or (end - start) or (text ?: "").length - end) < 0
        if (hasIllegalCharacter) {
            val details = "check start: $start, end: $end, text: $text, $hasIllegalCharacter"
            SmApp.logger.error ("check??? $details")
        }
        try {
            // For start=0 and end=6, characters 1 to 4 are measured. A one-character span gives an
            // inverted range, so the exception path returns width 0.
            textWidth = paint.measureText(text, start + 1, end - 1).toInt()
        } catch (_: IndexOutOfBoundsException) {
            return 0
        }
        // With the default dimensions, margins and padding add 14dp on top of the text width.
        val totalWidth = marginStart + paddingStart + textWidth + paddingEnd + marginEnd
        return totalWidth.toInt()
    }

    /**
     * The rect reaches paddingTop above the ascent and paddingBottom below the descent, measured
     * from baseline y. Horizontally it starts after marginStart and spans the padding plus the
     * cached textWidth.
     */
    override fun draw(canvas: Canvas,
                      text: CharSequence?,
                      start: Int, end: Int, x: Float, top: Int, y: Int, bottom: Int,
                      paint: Paint) {
        // Draw the background
        val rect = RectF(x + marginStart,
            y + paint.ascent() - paddingTop,
            x + marginStart + paddingStart + textWidth + paddingEnd,
            y + paint.descent() + paddingBottom)
        canvas.drawRoundRect(rect, radius, radius, bgPaint)
        // Draw the text
        paint.color = textColor
        if (text != null) {
            try {
                // The text starts inside the padding. An invalid range is swallowed, so only the
                // background is drawn.
                canvas.drawText(text, start + 1, end - 1,
                    x + marginStart + paddingStart, y.toFloat(), paint)
            } catch (_: IndexOutOfBoundsException) {
            }
        }
    }
}
