/*
 * Clips a ConstraintLayout's children to a rounded rectangle. The radius is read from the styled
 * attribute or set by setRadius. onSizeChanged builds the rounded path at the new size, and
 * dispatchDraw clips the canvas to that path before the children draw. A radius set after the last
 * size change is only applied at the next size change.
 */
package net.ku.ku.util

import android.content.Context
import android.graphics.Canvas
import android.graphics.Path
import android.graphics.RectF
import android.util.AttributeSet

import androidx.constraintlayout.widget.ConstraintLayout

import net.ku.ku.R

class CornerRadiusConstraintLayout : ConstraintLayout {

    private var mPath: Path? = null
    private var mRadius: Float = 0F

    constructor(context: Context) : this(context, null)
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        val typedArray =
            context.obtainStyledAttributes(attrs, R.styleable.CornerRadiusConstraintLayout)
        // Index 0 is the first attribute of the CornerRadiusConstraintLayout styleable. When the
        // attribute is absent the radius is 0, which gives square corners.
        mRadius = typedArray.getDimension(0, 0F)
        typedArray.recycle()
    }

    fun setRadius(radius: Float) {
        mRadius = radius
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        val path = Path()
        path.addRoundRect(
            RectF(
                0F, 0F, w.toFloat(), h.toFloat()
            ), mRadius, mRadius, Path.Direction.CW
        )
        mPath = path
    }

    override fun dispatchDraw(canvas: Canvas) {
        // Until the first size change there is no path, so drawing is not clipped.
        mPath?.let {
            canvas.clipPath(it)
        }
        super.dispatchDraw(canvas)
    }
}
