/*
 * Shows a single-line text that, when it is ellipsized and the view is visible, scrolls from the
 * right edge until it is fully off the left and then repeats indefinitely. The view draws the text
 * itself at marqueePosition with its own paint. Attaching, a size change or a visibility change
 * schedules a check at the next pre-draw, which starts or stops the scroll. Stopping only clears a
 * flag; the running animator cancels itself on its next frame and resets the position, while
 * detaching cancels it directly.
 */
package net.ku.sm.ui

import android.animation.ValueAnimator
import android.content.Context
import android.content.res.Resources
import android.graphics.Canvas
import android.graphics.Paint
import android.text.TextUtils
import android.util.AttributeSet
import android.util.TypedValue
import android.view.View
import android.view.animation.LinearInterpolator
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.view.doOnPreDraw

class MarqueeTextView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) :
    AppCompatTextView(context, attrs, defStyleAttr) {
    private var marqueePosition = 0f
    private val paint: Paint = Paint()
    /**
     * 90dp per second, converted to pixels with the system density.
     */
    private val speedPerSecond = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 90f, Resources.getSystem().displayMetrics).toInt()

    init {
        setSingleLine()
        ellipsize = TextUtils.TruncateAt.END
        // Text size and color are copied into the paint once, at construction.
        paint.textSize = textSize
        paint.color = currentTextColor
        paint.isAntiAlias = true
    }

    internal fun canPlayAnim(): Boolean {
        // Returns true only when a layout exists, it reports ellipsized characters and the view is
        // VISIBLE.
        val layout = getLayout() ?: return false
        val ellipsisCount = layout.getEllipsisCount(1)
        return ellipsisCount > 0 && visibility == VISIBLE
    }

    private var isAnimating = false
    private var marqueeAnimator: ValueAnimator? = null
    internal fun startMarqueeAnimation() {
        // Prevents repeated checkAndPlay calls from stacking more than one animator.
        if (isAnimating) return
        isAnimating = true
        val text = text.toString()
        val textWidth = paint.measureText(text)
        val startX = width.toFloat()
        // Travel distance in px divided by the speed, then converted to ms. For example, width 500
        // plus text 400 at a speedPerSecond of 300 gives 3000 ms.
        val duration = (startX + textWidth).toLong() / speedPerSecond * 1000

        // Runs from the view's right edge to minus the text width, so the text enters from the
        // right and leaves fully on the left.
        val animator = ValueAnimator.ofFloat(startX, -textWidth)
        animator.interpolator = LinearInterpolator()
        animator.duration = duration
        animator.repeatCount = ValueAnimator.INFINITE

        animator.start()
        marqueeAnimator = animator
        animator.addUpdateListener { animation: ValueAnimator ->
            if (!isAnimating) {
                animation.cancel()
                marqueePosition = 0f
                invalidate()
                return@addUpdateListener
            }
            marqueePosition = animation.animatedValue as? Float ?: 0f
            invalidate()
        }
    }

    internal fun stopMarqueeAnimation() {
        isAnimating = false
    }

    override fun onDraw(canvas: Canvas) {
        // Draws the whole text at x = marqueePosition with baseline y = textSize. super.onDraw is
        // not called.
        canvas.drawText(text.toString(), marqueePosition, textSize, paint)
    }

    private fun checkAndPlay() {
        // Waits for the next pre-draw, so the layout, ellipsis and width are current when the
        // check runs.
        doOnPreDraw {
            if (canPlayAnim()) {
                startMarqueeAnimation()
            } else {
                stopMarqueeAnimation()
            }
        }
    }

    override fun onVisibilityChanged(changedView: View, visibility: Int) {
        super.onVisibilityChanged(changedView, visibility)
        // Any non-visible state set on this view itself is forced to GONE.
        if (changedView == this) setVisibility(if (visibility == VISIBLE) VISIBLE else GONE)
        checkAndPlay()
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        checkAndPlay()
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        checkAndPlay()
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Cancels the animator directly instead of waiting for an update frame, then resets the
        // flag and position so a later attach starts fresh.
        marqueeAnimator?.cancel()
        marqueeAnimator = null
        stopMarqueeAnimation()
        marqueePosition = 0f
    }
}
