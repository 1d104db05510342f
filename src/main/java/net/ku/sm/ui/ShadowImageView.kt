/*
 * Draws a blurred copy of the drawable's alpha mask under the image, then lets the image view draw
 * the image on top of it. The mask bitmap is cached together with the drawable it came from. It is
 * rebuilt only when the drawable instance or its bounds size changes.
 */
package net.ku.sm.ui

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BlurMaskFilter
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import androidx.annotation.ColorInt
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.graphics.drawable.toBitmap
import net.ku.sm.util.extensions.toPX

/**
 * An image view whose image casts a soft shadow (its alpha mask, blurred, in the shadow colour).
 */
class ShadowImageView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : AppCompatImageView(context, attrs, defStyleAttr) {

    private val shadowRadius = 3f.toPX()
    private val shadowPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        maskFilter = BlurMaskFilter(shadowRadius, BlurMaskFilter.Blur.NORMAL)
        color = Color.argb(0x66, 0, 0, 0)
    }
    private var shadow: Bitmap? = null
    private var shadowOf: Drawable? = null

    init {
        // BlurMaskFilter is drawn in software only.
        setLayerType(LAYER_TYPE_SOFTWARE, null)
    }

    fun setShadowColor(@ColorInt color: Int) {
        shadowPaint.color = color
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        val d = drawable
        val w = d?.bounds?.width() ?: 0
        val h = d?.bounds?.height() ?: 0
        if (d != null && w > 0 && h > 0) {
            // This is an identity check, so a new drawable object rebuilds the mask even if it
            // looks the same. A null shadow also fails the size test, so a failed build is retried
            // on the next draw.
            if (shadowOf !== d || shadow?.width != w || shadow?.height != h) {
                shadow = runCatching { d.toBitmap(w, h).extractAlpha() }.getOrNull()
                shadowOf = d
            }
            shadow?.let {
                val save = canvas.save()
                // Uses the same padding and image matrix as the image itself, so the mask lines up
                // with it, moved down by half the blur radius.
                canvas.translate(paddingLeft.toFloat(), paddingTop + shadowRadius / 2)
                canvas.concat(imageMatrix)
                canvas.drawBitmap(it, 0f, 0f, shadowPaint)
                canvas.restoreToCount(save)
            }
        }
        super.onDraw(canvas)
    }
}
