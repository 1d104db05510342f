/*
 * Draws a text label on a light rounded background with a soft blurred shadow, both inset from the
 * view edges by mRadius. The constructor fixes the style, size, paints and padding. onSizeChanged
 * records the full bounds in mRect. onDraw insets mRect by mRadius, paints the shadow and then the
 * background, and lets the text view draw the text on top.
 */
package net.ku.sm.ui

import android.content.Context
import android.content.res.Resources
import android.graphics.BlurMaskFilter
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.ViewGroup

import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat

import net.ku.sm.R

class ChatRankTipView : AppCompatTextView {

    /**
     * The 5dp corner radius is used for both the shadow and the background round rects.
     */
    private var cornerRadius: Float = 0f
    private val mPaint: Paint
    /**
     * 3dp, converted to px. It is both the blur radius of the shadow paint and the inset on every
     * side that leaves room for the blur to spread.
     */
    private var mRadius: Int = 0
    private val mRect: RectF
    private var mColor: Int = 0
    private var mBgColor: Int = 0
    private val mBgPaint: Paint

    constructor(context: Context) : this(context, null, 0)

    constructor( context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    constructor( context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {

        // 初始化元件
        cornerRadius = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5f, Resources.getSystem().displayMetrics)
        mRadius = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3f, Resources.getSystem().displayMetrics).toInt()
        mColor = ContextCompat.getColor(getContext(), R.color.sm_color_26000000) // 陰影顏色
        mBgColor = ContextCompat.getColor(getContext(), R.color.sm_color_ffedb2)

        mPaint = Paint(Paint.ANTI_ALIAS_FLAG)
        // A SOLID blur keeps the shape opaque and adds a blurred halo outside its edge. The rect
        // is inset by mRadius so that this halo stays inside the view bounds.
        mPaint.maskFilter = BlurMaskFilter(mRadius.toFloat(), BlurMaskFilter.Blur.SOLID)
        mPaint.color = mColor

        mBgPaint = Paint(Paint.ANTI_ALIAS_FLAG)
        mBgPaint.color = mBgColor

        mRect = RectF()

        val padding = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8f, Resources.getSystem().displayMetrics).toInt()
        // Horizontal padding is 8dp plus mRadius, and vertical padding is mRadius alone. The text
        // therefore clears the inset shadow band on every side.
        val paddingTopBottom = padding + mRadius

        // 初始化文字樣式與尺寸
        gravity = Gravity.CENTER
        // The float textSize setter works in sp, so this is 13sp.
        textSize = 13f
        setTextColor(ContextCompat.getColor(getContext(), R.color.sm_color_black))
        val height = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 26f, Resources.getSystem().displayMetrics).toInt()
        // Width wraps the text and height is fixed at 26dp, converted to px with the system
        // display metrics.
        layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, height)
        setPadding(paddingTopBottom, mRadius, paddingTopBottom, mRadius)
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        // mRect always holds the full, un-inset bounds. onDraw applies the mRadius inset on every
        // draw.
        mRect.set(0f, 0f, w.toFloat(), h.toFloat())
    }

    /**
     * The shadow must be drawn before the background. Both use the same inset rect, so the
     * background hides the shadow's inner part and only the blurred halo beyond the edge stays
     * visible. super.onDraw comes last so the text lands on top. With mRect 0..200 x 0..78 and
     * mRadius 8, both shapes span 8..192 x 8..70.
     */
    override fun onDraw(canvas: Canvas?) {
        // 繪製陰影
        canvas?.drawRoundRect(
            mRect.left + mRadius.toFloat(),
            mRect.top + mRadius.toFloat(),
            mRect.right - mRadius.toFloat(),
            mRect.bottom - mRadius.toFloat(),
            cornerRadius,
            cornerRadius,
            mPaint
        )
        // 繪製背景
        canvas?.drawRoundRect(
            mRect.left + mRadius.toFloat(),
            mRect.top + mRadius.toFloat(),
            mRect.right - mRadius.toFloat(),
            mRect.bottom - mRadius.toFloat(),
            cornerRadius,
            cornerRadius,
            mBgPaint
        )

        // 繪製文字
        super.onDraw(canvas)
    }
}
