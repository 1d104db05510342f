/*
 * A TextView that fills an orange shape behind its text: a box over the top 70% of the height and
 * the lower half of an oval over the bottom 60%, so the bottom edge is rounded. Text is drawn
 * last, on top.
 */
package net.ku.sm.ui

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import net.ku.sm.R

/** 하단이 둥근 배경을 그리는 TextView */
class TopTextView @JvmOverloads constructor(context: Context, attrs: AttributeSet?=null, defStyle: Int=0): AppCompatTextView(context, attrs, defStyle) {
    private val mPaint = Paint().apply {
        isAntiAlias = true
        color = ContextCompat.getColor(context, R.color.sm_color_ff6600)
    }
    private val mRectF = RectF()
    override fun onDraw(canvas: Canvas?) {
        // 원호 그리기
        val arcHeight = height * .4f
        // With height 100, the oval spans 39 to 100, so its lower half starts at 69.5; the box
        // reaches 71, and the 1px offsets make the two shapes overlap.
        mRectF.set(0f, arcHeight - 1, width.toFloat(), height.toFloat())
        canvas?.drawArc(mRectF, 0F, 180F, false, mPaint)

        // 상자 그리기
        var temp = height * .7f
        mRectF.set(0F, 0F, width.toFloat(), temp + 1)
        canvas?.drawRect(mRectF, mPaint)

        // 텍스트 그리기
        super.onDraw(canvas)
    }
}
