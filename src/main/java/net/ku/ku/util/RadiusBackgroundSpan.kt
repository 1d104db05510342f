/*
 * Replacement span that draws its text over a rounded background and pads the text by the radius
 * on each side. bgColor and color are resource ids, resolved once at construction; with no color,
 * the paint's current color is kept. draw uses the width stored by getSize, so getSize must run
 * for the same text first.
 */
package net.ku.ku.util

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.text.style.ReplacementSpan

import com.andrognito.patternlockview.utils.ResourceUtils

import net.ku.ku.AppApplication

/**
 * Description: 幫 TextView 加上圓角與背景顏色
 *
 * @param color 文字顏色
 * @param radius 圓角
 * @param bgColor 背景顏色
 */

class RadiusBackgroundSpan(val radius: Float, val bgColor: Int, val color: Int? = null): ReplacementSpan() {

    var mSize = 0
    private var mBgColor = ResourceUtils.getColor(AppApplication.applicationContext, bgColor)
    private var mColor = color?.let { ResourceUtils.getColor(AppApplication.applicationContext, it) }
    private var mRadius = radius

    override fun getSize(paint: Paint, text: CharSequence?, start: Int, end: Int, fm: Paint.FontMetricsInt?): Int {
        // Example: text 40 px wide with a radius of 6 gives 52.
        mSize = (paint.measureText(text, start, end) + 2 * mRadius).toInt()
        return mSize
    }

    override fun draw(canvas: Canvas, text: CharSequence?, start: Int, end: Int, x: Float, top: Int, y: Int, bottom: Int, paint: Paint) {

        val color = paint.color
        paint.color = mBgColor
        paint.isAntiAlias = true
        // The background spans from ascent to descent around the baseline y, not the line's top
        // and bottom.
        val rectF = RectF(x, y + paint.ascent(), x + mSize, y + paint.descent())
        canvas.drawRoundRect(rectF, mRadius, mRadius, paint)

        paint.color = mColor ?: color
        canvas.drawText(text ?: "", start, end, x + mRadius, y.toFloat(), paint)
    }
}
