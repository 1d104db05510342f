/*
 * A ReplacementSpan that redraws its characters in the default typeface at a configurable size,
 * over a rounded background in backgroundColor. getSize measures the text and caches the width in
 * textWidth. draw reuses that cached width to size the background, so it relies on getSize having
 * run for the same range and textSize. The reported width adds the margins and paddings on both
 * sides, and marginBottom lifts the background and the text together.
 */
package net.ku.sm.ui.span

import android.content.res.Resources
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.Typeface
import android.text.style.ReplacementSpan
import android.util.TypedValue
import androidx.core.content.ContextCompat
import net.ku.sm.R
import net.ku.sm.SmApp

class TextBackgroundSpan(private val backgroundColor: Int) : ReplacementSpan() {
    /**
     * The text color.
     */
    var textColor = ContextCompat.getColor(SmApp.appContext, R.color.sm_color_white)
        set(value) {
            field = value
        }

    /**
     * Horizontal padding within the background at the start of the text.
     */
    var paddingStart = TypedValue.applyDimension(
                                                    TypedValue.COMPLEX_UNIT_DIP,
                                                    6f,
                                                    Resources.getSystem().displayMetrics
                                                ).toInt()
        set(value) {
            field = value
        }

    /**
     * Horizontal padding within the background at the end of the text.
     */
    var paddingEnd = TypedValue.applyDimension(
        TypedValue.COMPLEX_UNIT_DIP,
        6f,
        Resources.getSystem().displayMetrics
    ).toInt()
        set(value) {
            field = value
        }

    /**
     * Horizontal margin outside the background before its start.
     */
    var marginStart = TypedValue.applyDimension(
                                                    TypedValue.COMPLEX_UNIT_DIP,
                                                    5f,
                                                    Resources.getSystem().displayMetrics
                                                ).toInt()
        set(value) {
            field = value
        }

    /**
     * Horizontal margin outside the background after its end.
     */
    var marginEnd = 0
        set(value) {
            field = value
        }

    var paddingTop = 0
        set(value) {
            field = value
        }


    var paddingBottom = 0
        set(value) {
            field = value
        }

    /**
     * Vertical offset that lifts the background and the text up from the baseline.
     */
    var marginBottom = 0
        set(value) {
            field = value
        }

    /**
     * This is in pixels, as returned by getDimension. Changing it after layout without triggering
     * a re-measure leaves textWidth stale.
     */
    var textSize = SmApp.appContext.resources.getDimension(R.dimen.sm_rank_item_live_text_size)
        set(value) {
            field = value
        }

    private val bgPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = backgroundColor
    }
    /**
     * This is the pixel width from the most recent getSize call, read back in draw.
     */
    private var textWidth = 0

    override fun getSize(
        paint: Paint, text: CharSequence?,
        start: Int, end: Int,
        fm: Paint.FontMetricsInt?,
    ): Int {
        // This mutates the paint the layout hands in, so the measurement uses this span's font
        // rather than the surrounding text's font.
        paint.typeface = Typeface.DEFAULT
        paint.textSize = textSize
        textWidth = paint.measureText(text, start, end).toInt()

        // For example, with marginStart 10, both paddings 12, text width 40 and marginEnd 0, the
        // result is 74 px.
        return marginStart + paddingStart + textWidth + paddingEnd + marginEnd
    }

    override fun draw(
        canvas: Canvas, text: CharSequence?,
        start: Int, end: Int,
        x: Float, top: Int, y: Int,
        bottom: Int, paint: Paint,
    ) {

        paint.typeface = Typeface.DEFAULT
        // Only the text uses this paint; the background is drawn with bgPaint, so textColor does
        // not affect it.
        paint.color = textColor
        paint.textSize = textSize

        // The rectangle runs vertically from ascent to descent around baseline y, shifted up by
        // marginBottom. For example, y 100, ascent -20, descent 5 and marginBottom 4 give a top of
        // 76 and a bottom of 101. marginEnd is not included on the right, so it remains empty
        // space.
        val rectF = RectF(
            x + marginStart ,
            y + paint.ascent() - marginBottom,
            x + marginStart + paddingStart + textWidth + paddingEnd,
            y + paint.descent() - marginBottom
        )
        // A radius of half the height makes both ends fully round; a height of 25 gives a radius
        // of 12.5.
        val radius = rectF.height() / 2
        canvas.drawRoundRect(rectF, radius, radius, bgPaint)
        if (text != null) {
            // The text starts after marginStart and paddingStart, and its baseline is lifted by
            // the same marginBottom as the background.
            canvas.drawText(text, start, end, x + marginStart + paddingStart, y - marginBottom.toFloat(), paint)
        }
    }
}
