/*
 * Clips a ViewFlipper's children to a rounded rectangle, in the same way as
 * CornerRadiusConstraintLayout but without reading a styled attribute. The radius therefore only
 * comes from setRadius and must be set before a size change, because onSizeChanged captures it
 * into the path that dispatchDraw clips to.
 */
package net.ku.ku.util

import android.content.Context
import android.graphics.Canvas
import android.graphics.Path
import android.graphics.RectF
import android.util.AttributeSet
import android.widget.ViewFlipper

class CornerRadiusViewFlipper : ViewFlipper {

    private var mPath: Path? = null
    private var mRadius: Float = 0F

    constructor(context: Context) : this(context, null)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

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
        // There is no path before the first size change, so drawing is not clipped until then.
        mPath?.let {
            canvas.clipPath(it)
        }
        super.dispatchDraw(canvas)
    }
}
