/*
 * Shows a ConstraintLayout with rounded corners that clips its own drawing and its children to a
 * rounded rectangle. It also fills that shape with a background color. Radius and color come from
 * XML attributes. onSizeChanged builds the clip path from the current radius, and dispatchDraw
 * clips, paints the background and then draws the children, in that order.
 */
package net.ku.sm.ui

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.graphics.RectF
import android.util.AttributeSet

import androidx.constraintlayout.widget.ConstraintLayout

import net.ku.sm.R

class CornerRadiusConstraintLayout : ConstraintLayout {

    private var mRadius: Float = 0f
    /**
     * Stays null until the first size change. Until then dispatchDraw does no clipping.
     */
    private var mPath: Path? = null
    private var mBgColor: Int = 0
    private val mBgPaint = Paint(Paint.ANTI_ALIAS_FLAG)

    constructor(context: Context) : this(context, null, 0)

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        val ta = context.obtainStyledAttributes(attrs, R.styleable.CornerRadiusConstraintLayout)
        // An absent attribute means radius 0, which gives square corners.
        mRadius = ta.getDimension(R.styleable.CornerRadiusConstraintLayout_cornerRadiusLayout, 0f)
        // An absent color defaults to 0, which is fully transparent, so no background shows.
        mBgColor = ta.getColor(R.styleable.CornerRadiusConstraintLayout_cornerRadiusLayoutBg, 0)
        ta.recycle()
    }

    /**
     * Only the field changes. The clip path keeps the old radius until the next size change, while
     * the background picks up the new radius on the next draw, and this call does not invalidate
     * the view.
     */
    fun setRadius(radius: Float) {
        mRadius = radius
    }

    override fun onSizeChanged(width: Int, height: Int, oldWidth: Int, oldHeight: Int) {
        super.onSizeChanged(width, height, oldWidth, oldHeight)

        // 创建可绘制路径
        mPath = Path().apply {
            addRoundRect(RectF(0f, 0f, width.toFloat(), height.toFloat()), mRadius, mRadius, Path.Direction.CW)
        }
    }

    /**
     * The clip is applied before anything is drawn. This way the background and every child are
     * cut to the rounded shape.
     */
    override fun dispatchDraw(canvas: Canvas) {

        // 使用 clipPath 限制裁剪区域
        mPath?.also { canvas.clipPath(it) }

        // 绘制背景
        mBgPaint.color = mBgColor
        canvas.drawRoundRect(0f, 0f, width.toFloat(), height.toFloat(), mRadius, mRadius, mBgPaint)

        // 绘制子视图的内容
        super.dispatchDraw(canvas)
    }
}
