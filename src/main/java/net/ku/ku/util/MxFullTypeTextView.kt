package net.ku.ku.util

import android.content.Context
import android.graphics.Canvas
import android.text.StaticLayout
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView

/**
 * 此類別 - 使字元分兩種顏色呈現
 */
class MxFullTypeTextView(context: Context, attrs: AttributeSet?) : AppCompatTextView(context, attrs) {

    private var mColorStart: Int = 0
    private var mColorEnd: Int = 0
    private var mColor: Int = 0

    private var mViewWidth: Int = 0
    private var mLineY: Int = 0

    override fun onDraw(canvas: Canvas) {
        val paint = this.paint
        paint.color = this.currentTextColor
        paint.drawableState = this.drawableState

        mViewWidth = measuredWidth

        mLineY = 0
        // The first baseline sits one text size below the top. Padding, gravity and font metrics
        // are not taken into account.
        mLineY += textSize.toInt()

        val contents = this.text.toString()
        drawText(canvas, contents)
    }

    /**
     * 繪製文字
     *
     * @param canvas     畫板
     * @param word       要繪製的文字
     */
    private fun drawText(canvas: Canvas, word: String) {
        var currentLength = 0f // 記錄當前的長度
        var i = 0
        val j = word.length - 1
        while (i <= j) {
            val currentWord = word[i].toString()
            val currentWidth = StaticLayout.getDesiredWidth(currentWord, paint)
            // The colored range is mColorEnd characters long, starting at mColorStart, so
            // mColorEnd works as a length. Characters outside the range use the current text
            // color.
            if (i >= mColorStart && i < mColorStart + mColorEnd) {
                paint.color = mColor
            } else {
                paint.color = this.currentTextColor
            }
            // Wraps per character: a new line starts when the next glyph would pass the view
            // width. Words are not kept together.
            if (currentLength + currentWidth > mViewWidth) {//即將超出螢幕
                mLineY += textSize.toInt()
                currentLength = 0f
            }
            canvas.drawText(currentWord, currentLength, mLineY.toFloat(), paint)
            currentLength += currentWidth
            i++
        }
    }


    /**
     * 設置單個文字顏色
     *
     * @param colorStart   顏色開始位置
     * @param colorEnd     顏色結束位置
     * @param color        要設置的顏色
     */
    fun setColor(colorStart: Int, colorEnd: Int, color: Int) {
        // The second argument is a character count, not an end index. Example: (2, 3, c) colors
        // characters 2 to 4. The view is not redrawn here.
        this.mColorStart = colorStart
        this.mColorEnd = colorEnd
        this.mColor = color
    }
}
