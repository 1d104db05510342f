/*
 * Fills a triangle whose apex points to one side of the view. The direction and colour come from
 * XML attributes; the colour can also be set with an optional colour filter. Each draw builds a
 * path from the canvas size.
 */
package net.ku.sm.ui

import android.content.Context
import android.graphics.Canvas
import android.graphics.ColorMatrixColorFilter
import android.graphics.Paint
import android.graphics.Path
import android.graphics.Point
import android.util.AttributeSet
import android.view.View
import androidx.core.content.ContextCompat
import net.ku.sm.R

class MxTriangle @JvmOverloads constructor(
    context: Context,
    attributeSet: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : View(context, attributeSet, defStyleAttr) {

    companion object {
        /**
         * These must match the integer values of the mxtTrianglePosition attribute.
         */
        private const val TOP = 0
        private const val BOTTOM = 1
        private const val LEFT = 2
        private const val RIGHT = 3
    }


    private var colorFilter: ColorMatrixColorFilter? = null
    private val mPaint = Paint(Paint.ANTI_ALIAS_FLAG)

    private var fillColor = 0
    private var position = 0

    init {
        context.theme
            .obtainStyledAttributes(attributeSet, R.styleable.MxTriangle, 0, 0)
            .run {
                try {
                    fillColor = getColor(R.styleable.MxTriangle_fillColor, 0)
                    position = getInt(R.styleable.MxTriangle_mxtTrianglePosition, TOP)
                } finally {
                    recycle()
                }
            }
    }

    /**
     * colorInt is a colour resource id that gets resolved, not a colour value.
     */
    fun setFillColor(colorInt: Int, colorFilter: ColorMatrixColorFilter? = null) {
        fillColor = ContextCompat.getColor(context, colorInt)
        this.colorFilter = colorFilter
    }

    override fun onDraw(canvas: Canvas?) {
        super.onDraw(canvas)
        canvas?.let {
            mPaint.apply {
                color = fillColor
                // Only a non-null filter is assigned, so once a filter is applied the paint keeps
                // it until another non-null one replaces it.
                this@MxTriangle.colorFilter?.let {
                    this.colorFilter = it
                }
                this.style = Paint.Style.FILL
            }
            drawTriangle(it.width, it.height, position, mPaint, it)
        }
    }

    private fun pointX(point: Point) = point.x.toFloat()
    private fun pointY(point: Point) = point.y.toFloat()

    private fun drawTriangle(w: Int, h: Int, position: Int, paint: Paint, canvas: Canvas) {
        val p0: Point
        val p1: Point
        val p2: Point

        // The base spans the side opposite the apex, and the apex sits at the middle of the named
        // edge. For TOP with w=40 and h=20, the points are (0,20), (20,0) and (40,20). Any other
        // position value draws nothing.
        when (position) {
            TOP -> {
                p0 = Point(0, h)
                p1 = Point(w / 2, 0)
                p2 = Point(w, h)
            }
            BOTTOM -> {
                p0 = Point(0, 0)
                p1 = Point(w / 2, h)
                p2 = Point(w, 0)
            }
            LEFT -> {
                p0 = Point(w, 0)
                p1 = Point(0, h / 2)
                p2 = Point(w, h)
            }
            RIGHT -> {
                p0 = Point(0, 0)
                p1 = Point(w, h / 2)
                p2 = Point(0, h)
            }
            else -> return
        }

        val path = Path().apply {
            moveTo(pointX(p0), pointY(p0))
            lineTo(pointX(p1), pointY(p1))
            lineTo(pointX(p2), pointY(p2))
            close()
        }

        canvas.drawPath(path, paint)
    }

}
