/*
 * Draws an image clipped to a rectangle, square or circle, with an optional solid stroke and, for
 * circles, a rotatable gradient stroke. Shape, stroke, gradient and scale settings come from XML
 * attributes or the setters. onMeasure fixes the size, centre and corner radius for the shape, and
 * onSizeChanged fits the rounded rect inside the stroke. Every onDraw turns the drawable into a
 * bitmap, wraps it in a BitmapShader on mPaint, and fills the shape with it. The gradient shader
 * is built once and cached until new colours are set, so it keeps the geometry it had when first
 * drawn.
 */
package net.ku.sm.ui

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapShader
import android.graphics.Canvas
import android.graphics.ColorMatrix
import android.graphics.ColorMatrixColorFilter
import android.graphics.LinearGradient
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Point
import android.graphics.RectF
import android.graphics.Shader
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.toBitmap
import kotlin.math.max
import kotlin.math.min
import kotlin.math.roundToInt
import net.ku.sm.R

@SuppressLint("AppCompatCustomView")
open class MxImageView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : AppCompatImageView(context, attrs, defStyleAttr) {

    /**
     * Shape codes compared against type. rectangle is declared first because type's initializer
     * reads it.
     */
    protected val rectangle = 0
    open var type = rectangle
    protected val circle = 1
    protected val square = 2

    /**
     * Centre of the circle in view coordinates. It is set only in onMeasure for circles, and also
     * anchors the gradient shader and its rotation.
     */
    protected var centerPoint = Point(0, 0)

    private val mGradientColors = ArrayList<Int>()
    private val mRectF = RectF()
    private val mPaint = Paint().apply { isAntiAlias = true }
    private val mStrokePaint = Paint().apply { isAntiAlias = true }
    private val mGradientStrokePaint = Paint().apply { isAntiAlias = true }

    private var mGradientShader: LinearGradient? = null

    private var mWidth = 0
    private var mHeight = 0

    private var mxScaleX = 1f
    private var mxScaleY = 1f

    private var mxRadiusSize = 0f
    /**
     * Effective corner or circle radius. onMeasure derives it from mxRadiusSize, so it is 0 until
     * the first measure.
     */
    internal var radius = 0f
    private var mStrokeGradientDegrees = 0f
    private var mStrokeWidth = 0f
    private var mStrokeColor = 0

    init {
        context.theme
            .obtainStyledAttributes(attrs, R.styleable.MxImageView, 0, 0)
            .run {
                try {
                    type = getInt(R.styleable.MxImageView_shape, rectangle)
                    mxRadiusSize = getDimension(R.styleable.MxImageView_mxRadiusSize, 0f)

                    // -1 is the default, so a resolved colour equal to -1 counts as unset and is
                    // skipped. Only the colours that are present are kept, in order.
                    getColor(R.styleable.MxImageView_strokeGradientColor1, -1).run {
                        if (this != -1)
                            mGradientColors.add(this)
                    }
                    getColor(R.styleable.MxImageView_strokeGradientColor2, -1).run {
                        if (this != -1)
                            mGradientColors.add(this)
                    }
                    getColor(R.styleable.MxImageView_strokeGradientColor3, -1).run {
                        if (this != -1)
                            mGradientColors.add(this)
                    }

                    mStrokeGradientDegrees = getFloat(R.styleable.MxImageView_strokeGradientDegrees, 0f)
                    mStrokeWidth = getDimensionPixelSize(R.styleable.MxImageView_strokeWidth, 0).toFloat()
                    mStrokeColor = getColor(R.styleable.MxImageView_strokeColor, 0)
                    mxScaleX = getFloat(R.styleable.MxImageView_mxScaleX, 1f)
                    mxScaleY = getFloat(R.styleable.MxImageView_mxScaleY, 1f)

                } finally {
                    recycle()
                }
            }
    }

    /**
     * Only mxRadiusSize changes here. radius picks up the new value at the next onMeasure.
     */
    fun setRadius(radius: Float) {
        mxRadiusSize = radius
    }

    fun setStrokeWidth(width: Float) {
        mStrokeWidth = width
    }

    fun setStrokeColor(color: Int) {
        mStrokeColor = color
    }

    /**
     * Takes colour resource ids and resolves them. A non-empty list drops the cached shader, so
     * the next draw rebuilds it from these colours.
     */
    fun setCircleGradientColor(colors: ArrayList<Int>) {
        mGradientColors.clear()
        colors.forEach {
            mGradientColors.add(ContextCompat.getColor(context, it))
        }
        if (colors.isNotEmpty()) {
            mGradientShader = null
        }
    }

    fun setScaleXY(x: Float, y: Float) {
        mxScaleX = x
        mxScaleY = y
    }

    fun setCircleGradientDegrees(degrees: Float) {
        mStrokeGradientDegrees = degrees
    }

    fun setBrightness(brightness: Float) {
        // Adds brightness to the R, G and B offsets, which are on a 0–255 scale. For example, 40
        // lifts each channel by 40, clamped at 255. Alpha is left unchanged.
        val colorBrightness = floatArrayOf(
            1f, 0f, 0f, 0f, brightness,
            0f, 1f, 0f, 0f, brightness,
            0f, 0f, 1f, 0f, brightness,
            0f, 0f, 0f, 1f, 0f
        )
        val colorMatrix = ColorMatrix(colorBrightness)
        // Zero removes the filter instead of installing an identity matrix.
        if (brightness != 0f) {
            mPaint.colorFilter = ColorMatrixColorFilter(colorMatrix)
        } else {
            mPaint.colorFilter = null
        }
        invalidate()
    }

    override fun setBackground(background: Drawable?) {
        (background as? GradientDrawable)?.let {
            // Divides by the view's own scaleX and scaleY so the corners look like radius once the
            // view is scaled. For example, radius 20 at scaleX 2 gives 10, which renders as 20.
            // cornerRadii holds x,y pairs for the four corners.
            val radiusX = radius / scaleX
            val radiusY = radius / scaleY
            it.cornerRadii = floatArrayOf(radiusX, radiusY, radiusX, radiusY, radiusX, radiusY, radiusX, radiusY)
        }
        super.setBackground(background)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        // For a circle, 300×200 measures as 200×200, with radius 100 (unless mxRadiusSize > 0) and
        // centre (100,100). For circle and square, mHeight is not set; their later code uses
        // mWidth only.
        if (type == circle) {
            mWidth = min(measuredWidth, measuredHeight)
            radius = if (!(mxRadiusSize > 0f)) mWidth / 2f else mxRadiusSize
            centerPoint.set(mWidth / 2, mWidth / 2)
            setMeasuredDimension(mWidth, mWidth)
        } else if (type == square) {
            mWidth = min(measuredWidth, measuredHeight)
            setMeasuredDimension(mWidth, mWidth)
            radius = mxRadiusSize
        } else {
            mWidth = measuredWidth
            mHeight = measuredHeight
            setMeasuredDimension(mWidth, mHeight)
            radius = mxRadiusSize
        }
    }

    override fun onSizeChanged(w: Int, h: Int, oldW: Int, oldH: Int) {
        super.onSizeChanged(w, h, oldW, oldH)
        // Insets the rect by half the stroke width so the stroke stays inside the bounds. With a
        // 4px stroke on 100×60, the rect is (2,2,98,58). Circles do not use this rect.
        if (type == rectangle || type == square) {
            val halfBorderWidth = (mStrokeWidth / 2)
            mRectF.set(halfBorderWidth, halfBorderWidth, width - halfBorderWidth, height - halfBorderWidth)
        }
    }

    override fun onDraw(canvas: Canvas?) {
        // Only drawables with a positive intrinsic size can be turned into a bitmap
        val d = drawable?.takeIf { it.intrinsicWidth > 0 && it.intrinsicHeight > 0 }
        // The bitmap shader is rebuilt on every draw from the current drawable and sizes.
        d?.toBitmap()
            ?.also { updateShader(it) }
        reCreateGradientShader()

        mStrokePaint.strokeWidth = mStrokeWidth
        mStrokePaint.color = mStrokeColor
        mStrokePaint.strokeCap = Paint.Cap.ROUND
        mStrokePaint.style = Paint.Style.STROKE

        if (mGradientShader != null) {
            mGradientStrokePaint.strokeWidth = mStrokeWidth
            mGradientStrokePaint.style = Paint.Style.STROKE
            mGradientStrokePaint.shader = mGradientShader
        }
        // The paints are set up before this check, so their state reflects the latest fields even
        // when nothing is drawn.
        if (canvas == null) return

        if (type == circle) {
            if (d != null)
                canvas.drawCircle(centerPoint.x.toFloat(), centerPoint.y.toFloat(), radius, mPaint)

            // The stroke circle is pulled in by half the stroke width so its outer edge meets
            // radius.
            canvas.drawCircle(
                centerPoint.x.toFloat(),
                centerPoint.y.toFloat(),
                radius - mStrokeWidth / 2,
                mStrokePaint
            )
            if (mGradientShader != null)
                // Draws the gradient stroke over the solid one. The rotation about the centre
                // turns the vertical gradient to mStrokeGradientDegrees.
                canvas.drawAtDegrees(mStrokeGradientDegrees, centerPoint) {
                    canvas.drawCircle(
                        centerPoint.x.toFloat(),
                        centerPoint.y.toFloat(),
                        radius - mStrokeWidth / 2,
                        mGradientStrokePaint
                    )
                }
        } else {
            if (d != null)
                canvas.drawRoundRect(mRectF, radius, radius, mPaint)
            // The stroke radii are divided by the view scale, but the fill above uses radius
            // unscaled. There is no gradient stroke for non-circle shapes.
            canvas.drawRoundRect(mRectF, radius / scaleX, radius / scaleY, mStrokePaint)
        }
    }

    private fun Canvas.rotateCanvas(degrees: Float, point: Point) {
        rotate(degrees, point.x.toFloat(), point.y.toFloat())
    }

    /**
     * Rotates, runs action, then rotates back by the same angle around the same point, so later
     * drawing is unrotated without save/restore.
     */
    fun Canvas.drawAtDegrees(degrees: Float, centerPoint: Point, action: () -> Unit) {
        rotateCanvas(degrees, centerPoint)
        action()
        rotateCanvas(-degrees, centerPoint)
    }

    private fun reCreateGradientShader() {
        // LinearGradient with a colour array needs at least two colours.
        if (mGradientColors.size < 2) return

        if (mGradientShader == null && mGradientColors.size > 0) {
            // A top-to-bottom gradient down the centre line, from y 0 to mWidth. Its rotation is
            // applied at draw time.
            mGradientShader = LinearGradient(
                centerPoint.x.toFloat(),
                0f, centerPoint.x.toFloat(),
                mWidth.toFloat(), mGradientColors.toIntArray(),
                null, Shader.TileMode.CLAMP
            )
        }
    }

    private fun updateShader(bitmap: Bitmap) {
        val matrix = Matrix()

        if (type == rectangle) {
            // Cover scaling: the larger ratio makes the bitmap fill both sides. With a 200×100
            // view and a 100×100 bitmap, resize is 2, giving 200×200 anchored at the top-left, so
            // the overflow is clipped.
            val resize = max(mWidth.toFloat() / bitmap.width, mHeight.toFloat() / bitmap.height)
            matrix.scale(mWidth, mHeight, resize, mxScaleX, mxScaleY)
        } else if (type == circle || type == square) {
            // Scales the shorter bitmap side to mWidth. With mWidth 200 and a 400×300 bitmap,
            // resize is 2/3, giving about 267×200.
            val resize = mWidth.toFloat() / min(bitmap.width, bitmap.height)
            matrix.scale(mWidth, mWidth, resize, mxScaleX, mxScaleY)
        } else {
            // Reached only for an unknown type code. No fit scaling is applied, only
            // mxScaleX/mxScaleY.
            matrix.scale(mWidth, mHeight, scaleX = mxScaleX, scaleY = mxScaleY)
        }
        BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP).run {
            setLocalMatrix(matrix)
            mPaint.shader = this
        }
    }

    private fun Matrix.scale(
        w: Int,
        h: Int,
        resize: Float = 1f,
        scaleX: Float = 1f,
        scaleY: Float = 1f
    ) {
        // The extra mx scale is shifted so it stays centred on the view. With w=200 and
        // scaleX=1.2, the shift is -20; with scale 1, the shift is 0.
        setScale(resize * scaleX, resize * scaleY)
        postTranslate((w * (1 - scaleX) * 0.5).roundToInt().toFloat(), (h * (1 - scaleY) * 0.5).roundToInt().toFloat())
    }
}
