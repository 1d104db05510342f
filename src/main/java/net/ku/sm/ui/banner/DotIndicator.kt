/*
 * A row of dots drawn left to right, where the dot at dotSelectIdx uses dotSize and dotColor and
 * the rest use dotDefSize and dotDefColor. Sizes, colors and margin come from XML attributes or dp
 * defaults in init. A touch down maps x to a dot and reports it to the listener, but the selection
 * moves only when dotSelect is called. Changing dotCount resets the selection and re-lays out the
 * view.
 */
package net.ku.sm.ui.banner

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.util.AttributeSet
import android.util.DisplayMetrics
import android.util.TypedValue
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import net.ku.sm.R

class DotIndicator: View {
    var dotCount = 2
        set(value) {
            field = value
            dotSelectIdx = 0
            visibility = if (value <=1) View.GONE else View.VISIBLE
            requestLayout()
            invalidate()
        }
    /**
     * Changed only by dotSelect or by setting dotCount.
     */
    var dotSelectIdx = 0
        private set
    private var dotSize = 0F
    private var dotDefSize = 0F
    private var dotMargin = 0F
    /**
     * Set in init, which both constructors call, so the dp setters can rely on it.
     */
    private lateinit var displayMetrics: DisplayMetrics
    private var dotColor: Int = Color.parseColor("#55c6a1")
    private var dotDefColor: Int = Color.parseColor("#999999")
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val rect = Rect()
    private var listener: OnDotClickListener?=null
    /**
     * Receives the tapped dot index; the caller decides whether to apply it via dotSelect.
     */
    interface OnDotClickListener {
        /** 선택될 다음 점 */
        fun nextSelectDote(index: Int)
    }
    constructor(context: Context) : super(context) {
        init(context, null)
    }
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        init(context, attrs)
    }
    fun setListener(listener: OnDotClickListener) {
        this.listener = listener
    }
    @SuppressLint("Recycle", "CutPasteId", "ClickableViewAccessibility")
    fun init(context: Context, attrs: AttributeSet?) {
        displayMetrics = context.resources.displayMetrics
        if (attrs != null) {
            val typedArray = context.obtainStyledAttributes(attrs, R.styleable.DotIndicator)
            // Goes through the dotCount setter, so visibility is also set from the XML count.
            dotCount = typedArray.getInt(R.styleable.DotIndicator_dotIndicatorCount, dotCount)
            dotSize = typedArray.getDimension(R.styleable.DotIndicator_dotIndicatorSize, TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5F, displayMetrics))
            dotDefSize = typedArray.getDimension(R.styleable.DotIndicator_dotIndicatorDefSize, TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5F, displayMetrics))
            dotMargin = typedArray.getDimension(R.styleable.DotIndicator_dotIndicatorMargin, TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3F, displayMetrics))
            dotColor = typedArray.getColor(R.styleable.DotIndicator_dotIndicatorColor, dotColor)
            dotDefColor = typedArray.getColor(R.styleable.DotIndicator_dotIndicatorDefColor, dotDefColor)
            typedArray.recycle()
        } else {
            dotSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5F, displayMetrics)
            dotDefSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5F, displayMetrics)
            dotMargin = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3F, displayMetrics)
        }
        setOnTouchListener { _, event ->
            return@setOnTouchListener if (event != null && event.action == MotionEvent.ACTION_DOWN) {
                // Splits the width into dotCount equal slots; width 60 with 3 dots gives 20px
                // slots, so x = 45 selects dot 2.
                val dotMargin = width / dotCount
                val x = event.x.toInt()
                val selectDote = x / dotMargin
                // The event is consumed only when a different dot is tapped; taps on the current
                // dot fall through.
                if (selectDote != dotSelectIdx) {
                    listener?.nextSelectDote(selectDote)
                    true
                } else false
            } else false
        }
    }
    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        // Kept so onDraw can center the dots vertically.
        rect.run { this.set(0, 0, w, h) }
    }
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        val height = if (layoutParams.height == ViewGroup.LayoutParams.WRAP_CONTENT) dotSize.toInt() else MeasureSpec.getSize(heightMeasureSpec)
        // Wrap-content width is one selected dot, dotCount-1 default dots and a margin per dot:
        // with defaults 5, 5 and 3dp and 3 dots, that is 5+10+9 = 24dp.
        val width = if (layoutParams.width == ViewGroup.LayoutParams.WRAP_CONTENT) (dotSize + dotDefSize * (dotCount-1) + dotCount * dotMargin).toInt() else MeasureSpec.getSize(widthMeasureSpec)
        setMeasuredDimension(width, height)
    }
    override fun onDraw(canvas: Canvas?) {
        super.onDraw(canvas)
        if (dotCount == 0) return
        canvas?.save()
        val top = (rect.height() / 2F)
        // The first center sits half a dot plus half a margin from the left; with 5dp dots and a
        // 3dp margin, centers fall at 4, 12 and 20dp, leaving half a margin at each end.
        var left = (if (dotSelectIdx == 0) dotSize else dotDefSize) / 2F + dotMargin/2
        repeat(dotCount) { index ->
            val radius: Float
            val dotSize: Float
            if (dotSelectIdx == index) {
                radius = this.dotSize / 2F
                dotSize = this.dotSize
                paint.color = dotColor
            } else {
                radius = dotDefSize / 2F
                dotSize = dotDefSize
                paint.color = dotDefColor
            }
            // Each later dot moves right by its own size plus the margin.
            if (index != 0) left += (dotSize + dotMargin)
            canvas?.drawCircle(left, top, radius, paint)
        }
        canvas?.restore()
    }
    fun dotSelect(idx: Int) {
        // Clamps out-of-range indexes, so with 3 dots -1 becomes 0 and 5 becomes 2; the listener
        // is not called.
        dotSelectIdx = if (idx < 0) {
            0
        } else if (idx >= dotCount) {
            dotCount-1
        } else idx
        invalidate()
    }
    /**
     * Converts dp to pixels but neither redraws nor re-measures, so it takes effect on the next
     * layout or draw.
     */
    fun setDotSize(size: Float) {
        dotSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, size, displayMetrics)
    }
    fun setDotDefSize(size: Float) {
        dotDefSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, size, displayMetrics)
    }
    fun setDotColor(color: Int) {
        // Takes a color resource id, unlike the XML attribute, which supplies a color value.
        dotColor = ContextCompat.getColor(context, color)
    }
    fun setDotDefColor(color: Int) {
        dotDefColor = ContextCompat.getColor(context, color)
    }
    fun setDotMargin(margin: Float) {
        dotMargin = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, margin, displayMetrics)
    }
}
