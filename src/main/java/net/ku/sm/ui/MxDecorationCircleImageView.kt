/*
 * Draws an MxImageView locked to the circle type, shifted by an offset, with an optional
 * decoration drawable placed over the circle's top edge. The drawable, its size, its vertical
 * shift, its angle and the offset come from the MxImageView attributes in the three-argument
 * constructor, and setDecorationConfig and translationXYForCircleType can replace them later.
 * onDraw and onTouchEvent both apply the same offset, and the touch listener is called only from
 * onTouchEvent.
 */
package net.ku.sm.ui

import android.content.Context
import android.graphics.Canvas
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.MotionEvent

import net.ku.sm.R

class MxDecorationCircleImageView: MxImageView {

    /**
     * Groups the decoration settings so setDecorationConfig can apply them in one call. Width and
     * height become the drawable's pixel bounds, and a positive translationY moves it downward.
     */
    data class DecorationConfig(val decoration: Drawable,
                                val width: Float,
                                val height: Float,
                                val translationY: Float = 0f,
                                val degrees: Float = 0f)


    // This view is always drawn as a circle, whatever type is requested
    override var type: Int = circle
        set(value) {
            field = circle
        }

    /**
     * Every attribute defaults to 0 when absent, and no decoration is drawn unless
     * mxDecorationsOnTheCircle resolves to a drawable.
     */
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        type = circle
        context.theme.obtainStyledAttributes(
            attrs,
            R.styleable.MxImageView,
            0,
            0
        ).apply {
            mxDecorationsOnTheCircle = getDrawable(R.styleable.MxImageView_mxDecorationsOnTheCircle)
            mxDecorationsDegrees = getFloat(R.styleable.MxImageView_mxDecorationsDegrees, 0f)
            mxDecorationsWidth = getDimension(R.styleable.MxImageView_mxDecorationsWidth, 0f)
            mxDecorationsHeight = getDimension(R.styleable.MxImageView_mxDecorationsHeight, 0f)
            mxDecorationsTranslationY = getDimension(R.styleable.MxImageView_mxDecorationsY, 0f)
            mxTranslationCircleX = getDimension(R.styleable.MxImageView_mxTranslationCircleX, 0f)
            mxTranslationCircleY = getDimension(R.styleable.MxImageView_mxTranslationCircleY, 0f)
        }
    }
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)
    constructor(context: Context): this(context, null)


    /**
     * Holds the listener passed to setOnTouchListener. The base view never receives it, so it
     * fires only from onTouchEvent.
     */
    private var mxOnTouchListener: OnTouchListener? = null

    private var mxDecorationsOnTheCircle: Drawable? = null

    private var mxDecorationsDegrees: Float = 0f

    private var mxDecorationsWidth: Float = 0f

    private var mxDecorationsHeight: Float = 0f

    private var mxDecorationsTranslationY: Float = 0f

    private var mxTranslationCircleX: Float = 0f

    private var mxTranslationCircleY: Float = 0f
    


    fun setDecorationConfig(config: DecorationConfig) {
        mxDecorationsOnTheCircle = config.decoration
        mxDecorationsWidth = config.width
        mxDecorationsHeight = config.height
        mxDecorationsDegrees= config.degrees
        mxDecorationsTranslationY = config.translationY
    }

    fun translationXYForCircleType(x: Float, y: Float) {
        mxTranslationCircleX = x
        mxTranslationCircleY = y
    }

    override fun onDraw(canvas: Canvas?) {
        if (canvas == null) return

        // Shifting the canvas before the base drawing moves the image and the decoration by the
        // same offset.
        canvas.translate(
            mxTranslationCircleX,
            mxTranslationCircleY
        )

        super.onDraw(canvas)

        mxDecorationsOnTheCircle?.apply {
            println("onDrawDecorations, mxDecorationsDegrees: $mxDecorationsDegrees, mxDecorationsWidth: $mxDecorationsWidth, mxDecorationsHeight: $mxDecorationsHeight,")

            // Bounds example: width 20, height 10, translationY 0, centre (50,50) and radius 40
            // give left 40, top 0, right 60 and bottom 10.
            canvas.drawAtDegrees(
                mxDecorationsDegrees,
                centerPoint
            ) {
                // Decoration sits centred on top of the circle's edge
                setBounds(
                    (-mxDecorationsWidth / 2).toInt() + centerPoint.x,
                    (centerPoint.y - radius - mxDecorationsHeight + mxDecorationsTranslationY).toInt(),
                    (mxDecorationsWidth / 2).toInt() + centerPoint.x,
                    (centerPoint.y - radius + mxDecorationsTranslationY).toInt()
                )
                draw(canvas)
            }
        }
    }

    override fun onTouchEvent(motionEvent: MotionEvent?): Boolean {
        if (type == circle) {
            // The hit box is the square around the circle, shifted by the onDraw offset. With
            // centre (50,50), radius 40 and an X offset of 10, x runs from 20 to 100.
            val top = centerPoint.y - radius + mxTranslationCircleY
            val left = centerPoint.x - radius + mxTranslationCircleX
            val bottom = centerPoint.y + radius + mxTranslationCircleY
            val right = centerPoint.x + radius + mxTranslationCircleX

            // Touches outside the circle's bounds are consumed here
            if ((motionEvent != null) && (motionEvent.x > right ||
                        motionEvent.x < left ||
                        motionEvent.y < top ||
                        motionEvent.y > bottom)) {


                // For touches outside the box, the listener sees only ACTION_UP or ACTION_CANCEL,
                // so it still gets the end of a gesture that finishes outside.
                if (motionEvent.action == MotionEvent.ACTION_UP || motionEvent.action == MotionEvent.ACTION_CANCEL) {
                    mxOnTouchListener?.onTouch(this, motionEvent)
                }

                return true
            }
        }
        // Inside the box, or when the event is null, the listener gets the event before the base
        // handling.
        mxOnTouchListener?.onTouch(this, motionEvent)
        return super.onTouchEvent(motionEvent)
    }

    /**
     * Stores the listener here instead of registering it on the base view.
     */
    override fun setOnTouchListener(l: OnTouchListener?) {
        mxOnTouchListener = l
    }
}
