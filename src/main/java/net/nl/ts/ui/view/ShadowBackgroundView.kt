/*
 * Draws an optional rounded shadow shape, then an optional drawable on top of it, each inset from
 * the view's bounds by its own set of insets. Layout attributes give the shadow blur, color,
 * offset and corner radius. setCustomBackgroundResource swaps the drawable and shadow flag at
 * runtime. onSizeChanged keeps mRect equal to the view's full area, and onDraw derives both
 * rectangles from it on every pass.
 */
package net.nl.ts.ui.view

import android.content.Context
import android.content.res.Resources
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.RectF
import android.util.AttributeSet
import android.util.TypedValue
import android.view.View
import androidx.annotation.ColorInt
import androidx.annotation.DrawableRes
import androidx.core.content.ContextCompat
import net.ku.ku.AppApplication
import net.ku.ku.R

class ShadowBackgroundView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    @ColorInt
    private var mBgColor = 0
    /**
     * Fill color stays transparent; onDraw gives it a shadow layer before drawing the path.
     */
    private val mPaint: Paint = Paint().apply { color = Color.TRANSPARENT }
    private val mBgPaint: Paint = Paint().apply { color = mBgColor }
    /**
     * Covers 0,0 to width,height; all zeros before the first layout.
     */
    private val mRect = RectF()
    private var mShadow = false
    private var mShadowRadius = 0f
    private var mShadowColor = 0
    private var mBgResource = 0
    private var mPaddingStart = 0f
    private var mPaddingTop = 0f
    private var mPaddingEnd = 0f
    private var mPaddingBottom = 0f
    private var mShadowRound = 0f
    private var mShadowPaddingStart = 0f
    private var mShadowPaddingTop = 0f
    private var mShadowPaddingEnd = 0f
    private var mShadowPaddingBottom = 0f
    private var mDx = 0f
    private var mDy = 0f

    private fun setMBgColor(color: Int) {
        mBgColor = color
        mBgPaint.color = mBgColor
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        // Kotlin's indexed set calls RectF.set(left, top, right, bottom); a 200 by 100 view gives
        // 0,0,200,100.
        mRect[0f, 0f, w.toFloat()] = h.toFloat()
    }

    override fun onDraw(canvas: Canvas?) {
        if (canvas == null) return
        /*繪製圖案*/
        run {
            if (mShadow) {
                // Shadow insets are truncated to whole pixels: in a 200-wide view, start and end
                // insets of 10.7 give a shape from 10 to 190.
                val mIntersectRect = RectF(
                    mRect.left + mShadowPaddingStart.toInt(),
                    mRect.top + mShadowPaddingTop.toInt(),
                    mRect.right - mShadowPaddingEnd.toInt(),
                    mRect.bottom - mShadowPaddingBottom.toInt()
                )
                val path = Path()
                path.addRoundRect(
                    mIntersectRect, mShadowRound, mShadowRound, Path.Direction.CW
                )

                // Set again on each draw from the current fields, so attribute values apply
                // without extra setup.
                mPaint.setShadowLayer(mShadowRadius, mDx, mDy, mShadowColor)

                canvas.drawPath(path, mPaint)
            }
        }
        /*繪製圖案*/
        run {
            // Drawn after the shadow so it sits on top; id 0 means none. The drawable is fetched
            // on every draw from the application context.
            if (mBgResource != 0) {
                val drawable = ContextCompat.getDrawable(
                    AppApplication.applicationContext, mBgResource
                )
                if (drawable != null) {
                    // Uses the drawable insets, not the shadow ones: paddingStart 8 and paddingEnd
                    // 8 in a 200-wide view give 8 to 192.
                    drawable.setBounds(
                        0 + mPaddingStart.toInt(),
                        0 + mPaddingTop.toInt(),
                        mRect.width().toInt() - mPaddingEnd.toInt(),
                        mRect.height().toInt() - mPaddingBottom.toInt()
                    )
                    drawable.draw(canvas)
                }
            }
        }

    }

    /**
     * The shadow flag defaults to false here, while the XML attribute defaults to true, so passing
     * only an id turns the shadow off.
     */
    fun setCustomBackgroundResource(@DrawableRes id: Int, shadow: Boolean = false) {
        this.mBgResource = id
        this.mShadow = shadow

        invalidate()
    }

    init {
        // Software rendering so the shadow layer on mPaint shows when the path is drawn.
        setLayerType(LAYER_TYPE_SOFTWARE, null)
        val typedArray = context.theme.obtainStyledAttributes(
            attrs, R.styleable.ShadowBackgroundView, 0, 0
        )
        mShadow = typedArray.getBoolean(R.styleable.ShadowBackgroundView_mvh_shadow, true)
        // Default blur of 5dp, converted with system display metrics, e.g. 10px at density 2.
        val defaultSpaceSize = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP, 5f, Resources.getSystem().displayMetrics
        )
        mShadowRadius = typedArray.getDimension(
            R.styleable.ShadowBackgroundView_mvh_shadowRadius, defaultSpaceSize
        )
        mShadowColor = typedArray.getColor(
            R.styleable.ShadowBackgroundView_mvh_shadowColor,
            ContextCompat.getColor(AppApplication.applicationContext, R.color.color_99000000)
        )
        setMBgColor(typedArray.getColor(R.styleable.ShadowBackgroundView_mvh_bgColor, Color.TRANSPARENT))
        mBgResource = typedArray.getResourceId(R.styleable.ShadowBackgroundView_mvh_bgResource, 0)

        mPaddingStart =
            typedArray.getDimension(R.styleable.ShadowBackgroundView_mvh_paddingStart, 0f)
        mPaddingTop = typedArray.getDimension(R.styleable.ShadowBackgroundView_mvh_paddingTop, 0f)
        mPaddingEnd = typedArray.getDimension(R.styleable.ShadowBackgroundView_mvh_paddingEnd, 0f)
        mPaddingBottom =
            typedArray.getDimension(R.styleable.ShadowBackgroundView_mvh_paddingBottom, 0f)

        mShadowRound =
            typedArray.getDimension(R.styleable.ShadowBackgroundView_mvh_shadowRound, 0f)
        mShadowPaddingStart =
            typedArray.getDimension(R.styleable.ShadowBackgroundView_mvh_shadowPaddingStart, 0f)
        mShadowPaddingTop =
            typedArray.getDimension(R.styleable.ShadowBackgroundView_mvh_shadowPaddingTop, 0f)
        mShadowPaddingEnd =
            typedArray.getDimension(R.styleable.ShadowBackgroundView_mvh_shadowPaddingEnd, 0f)
        mShadowPaddingBottom =
            typedArray.getDimension(R.styleable.ShadowBackgroundView_mvh_shadowPaddingBottom, 0f)
        mDx = typedArray.getDimension(R.styleable.ShadowBackgroundView_mvh_dx, 0f)
        mDy = typedArray.getDimension(R.styleable.ShadowBackgroundView_mvh_dy, 0f)
    }
}
