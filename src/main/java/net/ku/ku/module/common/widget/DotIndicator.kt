/*
 * Draws a horizontal row of filled circles, one per dot, with the selected dot painted in dotColor
 * and the rest in dotDefColor. Sizes and colours come from XML attributes at construction, with dp
 * defaults converted to pixels. onMeasure fits the view to the dots when the layout uses
 * wrap_content, and onSizeChanged stores the bounds that onDraw uses to centre the dots
 * vertically. Callers move the highlight with dotSelect, which clamps the index and redraws.
 */
package net.ku.ku.module.common.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.util.AttributeSet
import android.util.DisplayMetrics
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import net.ku.ku.module.common.R

/** 輪播圈點 */
class DotIndicator(context: Context, attrs: AttributeSet?) : View(context, attrs) {
    constructor(context: Context) : this(context, null)

    /** 總圈點數 */
    var dotCount = 2
        set(value) {
            // Changing the count resets the highlight to the first dot, hides the view for zero or
            // negative counts, and remeasures because the wrap_content width depends on the count.
            field = value
            dotSelectIdx = 0
            visibility = if (value <= 0) INVISIBLE else VISIBLE
            requestLayout()
            invalidate()
        }
    private var dotSize = 0f
    private var dotMargin = 0f
    var dotColor = Color.parseColor("#55c6a1")
    var dotDefColor = Color.parseColor("#999999")
    private var dotSelectIdx = 0
    private val rect = Rect()
    private var paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private lateinit var displayMetrics: DisplayMetrics

    /**
     * Runs after the property initializers, so the default colours and count already exist as
     * fallbacks for the XML attributes.
     */
    init {
        init(context, attrs)
    }

    fun init(context: Context, attrs: AttributeSet?) {
        displayMetrics = context.resources.displayMetrics
        if (attrs != null) {
            val array = context.obtainStyledAttributes(attrs, R.styleable.DotIndicator)
            dotCount = array.getInt(R.styleable.DotIndicator_dotIndicatorCount, dotCount)
            // Without an attribute, the diameter defaults to 5dp and the gap to 3dp, converted to
            // pixels for this display.
            dotSize = array.getDimension(R.styleable.DotIndicator_dotIndicatorSize, TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5f, displayMetrics))
            dotMargin = array.getDimension(R.styleable.DotIndicator_dotIndicatorMargin, TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3f, displayMetrics))
            dotColor = array.getColor(R.styleable.DotIndicator_dotIndicatorColor, dotColor)
            dotDefColor = array.getColor(R.styleable.DotIndicator_dotIndicatorDefColor, dotDefColor)
            array.recycle()
        } else {
            this.dotSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5f, displayMetrics)
            this.dotMargin = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3f, displayMetrics)
        }
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        // onDraw reads this rect's height to place every dot on the vertical centre line.
        rect.set(0, 0, w, h)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        val height = if (this.layoutParams.height == ViewGroup.LayoutParams.WRAP_CONTENT) {
            dotSize.toInt() // 當 height 以 wrap_content 呈現時，用來定義圈點的 size = 直徑
        } else {
            MeasureSpec.getSize(heightMeasureSpec)
        }
        val width = if (this.layoutParams.width == ViewGroup.LayoutParams.WRAP_CONTENT) {
            // 當 width 以 wrap_content 呈現時，用來定義圈點總 size
            (dotSize * dotCount + (dotCount - 1) * dotMargin).toInt()
        } else {
            MeasureSpec.getSize(widthMeasureSpec)
        }
        setMeasuredDimension(width, height)
    }

    override fun onDraw(canvas: Canvas?) {
        super.onDraw(canvas)
        if (dotCount == 0) return
        canvas?.save()
        val radius = dotSize / 2
        val cy = rect.height() / 2f
        // The first centre sits one radius in from the left edge, and each later dot moves by one
        // diameter plus the gap, so radius 5 and gap 6 give centres at 5, 21 and 37.
        var cx = radius
        for (i in 0 until dotCount) {
            paint.color = if (dotSelectIdx == i) {
                dotColor // 被選取的圈點顏色
            } else {
                dotDefColor // 未被選取的圈點顏色
            }
            if (i != 0) {
                cx += dotSize + dotMargin
            }
            canvas?.drawCircle(cx, cy, radius, paint)
        }
        canvas?.restore()
    }

    fun dotSelect(idx: Int) {
        // With a dotCount of 0, any non-negative index becomes -1, so no dot is highlighted.
        dotSelectIdx = if (idx < 0) 0 else if (idx >= dotCount) dotCount - 1 else idx
        invalidate()
    }

    /**
     * This neither requests layout nor invalidates, so the new size shows at the next measure and
     * draw pass.
     */
    fun setDotSize(dp: Float) {
        this.dotSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, displayMetrics)
    }

    fun setDotMargin(dp: Float) {
        this.dotMargin = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, displayMetrics)
    }
}
