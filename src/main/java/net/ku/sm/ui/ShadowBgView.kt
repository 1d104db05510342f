/*
 * Paints the view's whole area as one white rounded shape whose paint carries a shadow layer. The
 * setters only store values and invalidate. onDraw rebuilds the path from the current size and
 * radii on each pass, so the setters may be called before layout.
 */
package net.ku.sm.ui

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View
import net.ku.sm.util.extensions.toPX

/**
 * A panel background: a white shape with rounded corners (setCornerRadius) that casts a shadow
 * (setShadowOffset), as behind the gift panel and the league list.
 */
class ShadowBgView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    private val shadowRadius = 4f.toPX()
    /**
     * Holds an x and a y radius for each corner, top-left first and then clockwise, as
     * addRoundRect reads them. All zero gives square corners.
     */
    private val radii = FloatArray(8)
    private var shadowDx = 0f
    private var shadowDy = 0f
    private val path = Path()
    private val rect = RectF()
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.WHITE }

    init {
        // Shadow layers are drawn in software only.
        setLayerType(LAYER_TYPE_SOFTWARE, null)
        // The offset is zero at first, so the shadow spreads evenly until setShadowOffset moves
        // it.
        updateShadow()
    }

    fun setCornerRadius(topLeft: Float, topRight: Float, bottomRight: Float, bottomLeft: Float) {
        // Uses one radius per corner for both axes: (8f, 8f, 0f, 0f) yields 8,8,8,8,0,0,0,0 and
        // rounds only the top.
        floatArrayOf(topLeft, topLeft, topRight, topRight, bottomRight, bottomRight, bottomLeft, bottomLeft)
            .copyInto(radii)
        invalidate()
    }

    fun setShadowOffset(dx: Float, dy: Float) {
        shadowDx = dx
        shadowDy = dy
        updateShadow()
        invalidate()
    }

    private fun updateShadow() {
        paint.setShadowLayer(shadowRadius, shadowDx, shadowDy, Color.argb(0x40, 0, 0, 0))
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        rect.set(0f, 0f, width.toFloat(), height.toFloat())
        path.reset()
        path.addRoundRect(rect, radii, Path.Direction.CW)
        canvas.drawPath(path, paint)
    }
}
