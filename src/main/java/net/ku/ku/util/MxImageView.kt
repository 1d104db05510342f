/*
 * Image view that paints its drawable through a bitmap shader, so the picture is clipped to a
 * rounded rectangle, a square or a circle, with an optional outline. The shape comes from a type
 * code, read from XML attributes in the constructor or set later through setType. onMeasure makes
 * the view square for circle and square, onSizeChanged fits the drawing rect inside the stroke,
 * and onDraw rebuilds the shader from the current drawable on every pass before it paints the fill
 * and then the outline. The setters only store values, so a change shows at the next measure,
 * layout or draw.
 */
package net.ku.ku.util

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapShader
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.Shader
import android.util.AttributeSet

import androidx.annotation.ColorInt
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.graphics.drawable.toBitmap

import kotlin.math.min

import net.ku.ku.R

class MxImageView : AppCompatImageView {

    /**
     * Shape codes compared with type. Code 0 is also the attribute default, so a view with no type
     * attribute draws as a rounded rectangle.
     */
    private val rectangle = 0

    private val circle = 1

    private val square = 2

    /**
     * Shape code for a fill whose top and left edges are pushed outside the view. This shape draws
     * no outline.
     */
    private val customerGameItemMaintain = 100

    /**
     * Side of the square chosen in onMeasure for circle and square. It also sets their shader
     * scale, and it stays 0 for the other types.
     */
    private var mWidth = 0

    private val mRectF = RectF()

    /**
     * Fill paint. updateShader replaces its shader on each draw, so it paints the bitmap instead
     * of a solid color.
     */
    private val mPaint = Paint().apply {
        isAntiAlias = true
    }
    private val mStrokePaint = Paint().apply {
        isAntiAlias = true
    }

    // 1111: every corner rounded; otherwise a cleared bit (1, 2, 4, 8) squares off that corner
    private var mCornerSelect = 1111

    @ColorInt
    private var mStrokeColor = 0

    private var type = 0

    /**
     * Corner radius in pixels. For circle, onMeasure overwrites it with half of mWidth.
     */
    private var radius = 0f

    private var mStrokeWidth = 0f

    constructor(context: Context) : this(context, null)

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        val array =
            context.theme.obtainStyledAttributes(attrs, R.styleable.MxImageView, 0, 0)
        try {
            type = array.getInt(R.styleable.MxImageView_type, 0)
            radius = array.getDimensionPixelSize(R.styleable.MxImageView_radius, 0).toFloat()
            mStrokeWidth =
                array.getDimensionPixelSize(R.styleable.MxImageView_stroke_width, 0).toFloat()
            mStrokeColor = array.getColor(R.styleable.MxImageView_stroke_color, Color.TRANSPARENT)
            mCornerSelect = array.getInt(R.styleable.MxImageView_corner_select, 1111)
        } finally {
            array.recycle()
        }
    }

    fun setType(type: Int) {
        this.type = type
    }

    fun setRadius(radius: Float) {
        this.radius = radius
    }

    fun setStrokeWidth(width: Float) {
        mStrokeWidth = width
    }

    fun setStrokeColor(color: Int) {
        mStrokeColor = color
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)

        when (type) {
            circle -> {
                // Example: a measured size of 200 x 150 gives mWidth 150, radius 75, and a 150 x
                // 150 view.
                mWidth = measuredWidth.coerceAtMost(measuredHeight)
                radius = mWidth / 2f
                setMeasuredDimension(mWidth, mWidth)
            }
            square -> {
                mWidth = measuredWidth.coerceAtMost(measuredHeight)
                setMeasuredDimension(mWidth, mWidth)
            }
        }
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        when (type) {
            // The rect is inset by half the stroke width because a stroke is centered on its path.
            // A stroke of 4 on a 100 x 60 view gives (2, 2, 98, 58). Circle does not use this
            // rect.
            rectangle, square, customerGameItemMaintain -> {
                mRectF.set(
                    mStrokeWidth / 2,
                    mStrokeWidth / 2,
                    width - mStrokeWidth / 2,
                    height - mStrokeWidth / 2
                )
            }
        }
    }

    override fun onDraw(canvas: Canvas?) {
        // Drawables without a positive intrinsic size, such as those that report -1, are treated
        // as absent, because toBitmap sizes its bitmap from the intrinsic size.
        val drawable = drawable?.takeIf { it.intrinsicWidth > 0 && it.intrinsicHeight > 0 }
        drawable?.toBitmap()?.run {
            updateShader(this)
        }

        mStrokePaint.apply {
            strokeWidth = mStrokeWidth
            color = mStrokeColor
            strokeCap = Paint.Cap.ROUND
            style = Paint.Style.STROKE
        }
        canvas ?: return
        when (type) {
            rectangle, square -> {
                drawable?.let {
                    // Before the rounded fill, each corner whose bit is clear gets a radius-sized
                    // square of the bitmap painted in, so that corner reads as square. Bit 1 is
                    // top-left, 2 is top-right, 4 is bottom-left and 8 is bottom-right.
                    if (mCornerSelect != 1111) {
                        if (mCornerSelect and 1 == 0) {
                            canvas.drawRect(0f, 0f, radius, radius, mPaint)
                        }
                        if (mCornerSelect and 2 == 0) {
                            canvas.drawRect(mRectF.right - radius, 0f, mRectF.right, radius, mPaint)
                        }
                        if (mCornerSelect and 4 == 0) {
                            canvas.drawRect(
                                0f,
                                mRectF.bottom - radius,
                                radius,
                                mRectF.bottom,
                                mPaint
                            )
                        }
                        if (mCornerSelect and 8 == 0) {
                            canvas.drawRect(
                                mRectF.right - radius,
                                mRectF.bottom - radius,
                                mRectF.right,
                                mRectF.bottom,
                                mPaint
                            )
                        }
                    }

                    // The fill is drawn first and the outline second on the same rect, so the
                    // stroke sits over the edge of the picture.
                    canvas.drawRoundRect(mRectF, radius, radius, mPaint)
                    canvas.drawRoundRect(mRectF, radius, radius, mStrokePaint)
                }
            }
            circle -> {
                drawable?.let {
                    canvas.drawCircle(radius, radius, radius, mPaint)
                }
                // Unlike the rectangle branch, this outline is drawn even with no drawable. Its
                // radius shrinks by half the stroke so the stroke stays inside the circle.
                canvas.drawCircle(radius, radius, radius - mStrokeWidth / 2, mStrokePaint)
            }
            customerGameItemMaintain -> {
                if (drawable != null) {
                    val startPos = 50f
                    // Moving the left and top edges out by 50 px places the top and left rounded
                    // corners outside the view area. With no stroke and a radius of 50 or less,
                    // only the bottom-right corner shows as rounded.
                    val extendedRectF = RectF(
                        mRectF.left - startPos,
                        mRectF.top - startPos,
                        mRectF.right,
                        mRectF.bottom
                    )
                    canvas.drawRoundRect(extendedRectF, radius, radius, mPaint)
                }
            }
        }
    }

    private fun updateShader(bitmap: Bitmap) {
        val m = Matrix()

        // Rectangle types scale by the larger ratio, so the bitmap covers both sides. No
        // translation is applied, so the excess is cropped from the right or bottom: a 100 x 100
        // bitmap in a 200 x 100 view scales by 2 and loses its lower half. Circle and square scale
        // the shorter bitmap side to mWidth: a 60 x 80 bitmap with mWidth 120 scales by 2.
        val scale = when (type) {
            rectangle, customerGameItemMaintain -> {
                (width / bitmap.width.toFloat()).coerceAtLeast(height / bitmap.height.toFloat())
            }
            circle, square -> {
                mWidth / min(bitmap.width, bitmap.height).toFloat()
            }
            else -> {
                1f
            }
        }

        m.setScale(scale, scale)
        // CLAMP repeats the edge pixels wherever the scaled bitmap is smaller than the shape.
        mPaint.shader = BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP).apply {
            setLocalMatrix(m)
        }
    }
}
