/*
 * A slider built from a RelativeLayout that inflates a layout holding a disabled seek bar, a text
 * label and a separate thumb image, and moves the thumb by hand from touch events. Each
 * constructor inflates the layout, looks up the three children, disables the seek bar and installs
 * the same drag listener; the two attribute constructors then apply XML attributes, which must
 * come after the children exist. A drag shifts the thumb's start margin, maps it to progress 0 to
 * 100, mirrors it into the seek bar and reports it to the listener. refresh puts the thumb and
 * progress back to zero and decides whether the label shows.
 */
package net.ku.ku.util

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.util.TypedValue
import android.view.MotionEvent
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.annotation.DrawableRes
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatSeekBar
import androidx.core.content.ContextCompat
import androidx.core.content.res.use
import net.ku.ku.R

/**
 * Values that refresh stores in currentStatus: HIDE_TEXT when called with empty text, SHOW_TEXT
 * otherwise.
 */
private const val HIDE_TEXT = 1
private const val SHOW_TEXT = 0

/** 自定義滑桿  */
class TextSeekBar : RelativeLayout {
    /**
     * Evaluated after the superclass constructor, so context is available; 12 sp with a scaled
     * density of 2 gives 24 px.
     */
    private val defaultTextSize: Float = convertSpToPixel(12F)
    private val defaultTextColor: Int = Color.parseColor("#000000")

    // 文字內容
    var text: String = ""
        set(value) {
            // The initial value is stored without running this setter, so tvMsg is not touched
            // before the constructor assigns it.
            field = value
            tvMsg.text = value
        }

    // 文字大小
    var textSize: Float = defaultTextSize
        set(value) {
            field = value
            // The value is in pixels, matching getDimension in obtainStyledAttributes.
            tvMsg.setTextSize(TypedValue.COMPLEX_UNIT_PX, value)
        }

    // 文字顏色
    var textColor: Int = defaultTextColor
        set(value) {
            field = value
            tvMsg.setTextColor(value)
        }

    // 進度 0~100
    var progress: Int = 0
        set(value) {
            // Only the seek bar follows this value; the thumb image's margin is not changed here,
            // so moving the thumb is left to the touch listener and refresh.
            field = value
            seekBar.progress = value
            invalidate()
        }

    /**
     * With no primary constructor, every secondary constructor must assign these three views
     * before they are used.
     */
    private var seekBar: AppCompatSeekBar
    private var tvMsg: TextView
    private var vThumb: AppCompatImageView
    /**
     * Starts at 0, the same value as SHOW_TEXT, until refresh sets it.
     */
    private var currentStatus: Int = 0

    interface OnTextSeekBarChangeListener {
        /**
         * progress is 0 to 100; movY is the vertical finger offset in pixels since touch-down,
         * truncated to Int.
         */
        fun onProgressChanged(progress: Int, movY: Int)
        fun onStartTrackingTouch()
        fun onStopTrackingTouch()
    }
    /**
     * Only one listener is held; setting a new one replaces the old.
     */
    private var listener: OnTextSeekBarChangeListener? = null

    constructor(context: Context) : super(context) {
        inflate(context, R.layout.layout_text_seek_bar, this)
        seekBar = findViewById(R.id.seekBar)
        tvMsg = findViewById(R.id.tvMsg)
        vThumb = findViewById(R.id.vThumb)
        // The seek bar ignores touches itself; its progress is driven only from this view's code.
        seekBar.isEnabled = false

        setOnTouchListener(object : View.OnTouchListener {

            // Per-gesture state shared across the events of one drag.
            var touch = false
            var max = 0
            var startY = 0F
            var startX = 0F

            override fun onTouch(view: View, event: MotionEvent): Boolean {
                when (event.action) {
                    MotionEvent.ACTION_DOWN -> {
                        // A drag starts only left of the thumb's right edge; otherwise false is
                        // returned, so the rest of that gesture is not delivered here.
                        if (event.x < vThumb.right) {
                            // The label stays hidden after the drag; only refresh with non-empty
                            // text shows it again.
                            tvMsg.visibility = View.INVISIBLE
                            // The offset is measured from where the finger went down, not from the
                            // thumb's current position.
                            startX = event.x
                            startY = event.y
                            // The largest start margin that keeps the thumb inside this layout.
                            max = width - vThumb.width
                            listener?.onStartTrackingTouch()
                            touch = true
                        } else {
                            touch = false
                        }
                    }
                    MotionEvent.ACTION_MOVE -> {
                        if (touch) {
                            val movX = (event.x - startX).toInt()
                            // Clamp to 0..max, e.g. down at x=30 and move to x=530 with max 400
                            // gives movX 500, clamped to 400.
                            val margin = when {
                                movX > max -> { max }
                                movX < 0 -> { 0 }
                                else -> { movX }
                            }
                            (vThumb.layoutParams as RelativeLayout.LayoutParams).marginStart = margin
                            // Assigning the params back requests a new layout; changing the margin
                            // in place alone would not reposition the thumb.
                            vThumb.layoutParams = (vThumb.layoutParams as RelativeLayout.LayoutParams)
                            // Integer division: margin 100 with max 400 gives 25.
                            progress = margin * 100 / max
                            seekBar.progress = progress
                            // The listener sees the clamped progress and the unclamped vertical
                            // movement.
                            listener?.onProgressChanged(progress, (event.y - startY).toInt())
                        }
                    }
                    MotionEvent.ACTION_UP -> {
                        if (touch) {
                            listener?.onStopTrackingTouch()
                        }
                        // Reset so later MOVE events are ignored until a new DOWN starts on the
                        // thumb.
                        touch = false
                    }
                }
                // Returning true while dragging keeps this view receiving the gesture's later
                // events.
                return touch
            }
        })
    }

    /**
     * Same setup as the one-argument constructor, then reads XML attributes.
     */
    constructor(context: Context, attributeSet: AttributeSet?) : super(context, attributeSet) {
        inflate(context, R.layout.layout_text_seek_bar, this)
        seekBar = findViewById(R.id.seekBar)
        tvMsg = findViewById(R.id.tvMsg)
        vThumb = findViewById(R.id.vThumb)
        seekBar.isEnabled = false

        setOnTouchListener(object : View.OnTouchListener {

            var touch = false
            var max = 0
            var startY = 0F
            var startX = 0F

            override fun onTouch(view: View, event: MotionEvent): Boolean {
                when (event.action) {
                    MotionEvent.ACTION_DOWN -> {
                        if (event.x < vThumb.right) {
                            tvMsg.visibility = View.INVISIBLE
                            startX = event.x
                            startY = event.y
                            max = width - vThumb.width
                            listener?.onStartTrackingTouch()
                            touch = true
                        } else {
                            touch = false
                        }
                    }
                    MotionEvent.ACTION_MOVE -> {
                        if (touch) {
                            val movX = (event.x - startX).toInt()
                            val margin = when {
                                movX > max -> { max }
                                movX < 0 -> { 0 }
                                else -> { movX }
                            }
                            (vThumb.layoutParams as RelativeLayout.LayoutParams).marginStart = margin
                            vThumb.layoutParams = (vThumb.layoutParams as RelativeLayout.LayoutParams)
                            progress = margin * 100 / max
                            seekBar.progress = progress
                            listener?.onProgressChanged(progress, (event.y - startY).toInt())
                        }
                    }
                    MotionEvent.ACTION_UP -> {
                        if (touch) {
                            listener?.onStopTrackingTouch()
                        }
                        touch = false
                    }
                }
                return touch
            }
        })

        // Must run after the views are found, since the property setters and drawable calls write
        // into them.
        obtainStyledAttributes(context, attributeSet)
    }

    /**
     * Same setup as the two-argument constructor.
     */
    constructor(context: Context, attributeSet: AttributeSet?, defStyleAttr: Int) : super(context, attributeSet, defStyleAttr) {
        inflate(context, R.layout.layout_text_seek_bar, this)
        seekBar = findViewById(R.id.seekBar)
        tvMsg = findViewById(R.id.tvMsg)
        vThumb = findViewById(R.id.vThumb)
        seekBar.isEnabled = false

        setOnTouchListener(object : View.OnTouchListener {

            var touch = false
            var max = 0
            var startY = 0F
            var startX = 0F

            override fun onTouch(view: View, event: MotionEvent): Boolean {
                when (event.action) {
                    MotionEvent.ACTION_DOWN -> {
                        if (event.x < vThumb.right) {
                            tvMsg.visibility = View.INVISIBLE
                            startX = event.x
                            startY = event.y
                            max = width - vThumb.width
                            listener?.onStartTrackingTouch()
                            touch = true
                        } else {
                            touch = false
                        }
                    }
                    MotionEvent.ACTION_MOVE -> {
                        if (touch) {
                            val movX = (event.x - startX).toInt()
                            val margin = when {
                                movX > max -> { max }
                                movX < 0 -> { 0 }
                                else -> { movX }
                            }
                            (vThumb.layoutParams as RelativeLayout.LayoutParams).marginStart = margin
                            vThumb.layoutParams = (vThumb.layoutParams as RelativeLayout.LayoutParams)
                            progress = margin * 100 / max
                            seekBar.progress = progress
                            listener?.onProgressChanged(progress, (event.y - startY).toInt())
                        }
                    }
                    MotionEvent.ACTION_UP -> {
                        if (touch) {
                            listener?.onStopTrackingTouch()
                        }
                        touch = false
                    }
                }
                return touch
            }
        })

        obtainStyledAttributes(context, attributeSet)
    }

    // 改背景
    fun setProgressDrawable(drawable: Drawable) {
        // Replaces the seek bar's track drawable, which draws the filled progress.
        seekBar.progressDrawable = drawable
    }

    // 改滑桿圖示
    fun setThumb(@DrawableRes drawable: Int) {
        // Changes only the dragged image.
        vThumb.setImageResource(drawable)
    }

    fun setOnTextSeekBarChangeListener(listener: OnTextSeekBarChangeListener) {
        this.listener = listener
    }

    private fun convertSpToPixel(sp: Float): Float {
        // SP units include the user's font scale as well as screen density.
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, context.resources.displayMetrics)
    }

    private fun obtainStyledAttributes(context: Context, attributeSet: AttributeSet?) {
        // use recycles the typed array when the block ends.
        val typedArray = context.obtainStyledAttributes(attributeSet, R.styleable.TextSeekBar)
        typedArray.use {
            // Without this attribute the setter is not run, so the label keeps whatever text the
            // inflated layout gave it.
            it.getString(R.styleable.TextSeekBar_progressText).let { str -> if (str != null) {text = str} }
            // Missing attributes fall back to the 12 sp and black defaults, still passing through
            // the setters.
            textSize = it.getDimension(R.styleable.TextSeekBar_progressTextSize, defaultTextSize)
            textColor = it.getColor(R.styleable.TextSeekBar_progressTextColor, defaultTextColor)
            val drawable = it.getResourceId(R.styleable.TextSeekBar_progressDrawable, 0)
            // A resource id of 0 means the attribute is absent, so the layout's own drawable is
            // kept.
            if (drawable != 0) seekBar.progressDrawable = ContextCompat.getDrawable(context, drawable)
            val thumb = it.getResourceId(R.styleable.TextSeekBar_progressThumb, 0)
            vThumb.setImageResource(thumb)
        }
    }

    /**
     * 刷新滑桿並恢復初始狀態(進度歸0)
     *
     * @param newText 初始場次狀態文字(可操作為空，不可操作可自定 EX可操作/不可操作等狀態)
     * */
    fun refresh(newText: String = "") {
        // Empty text hides the label but leaves the previous text value unchanged.
        if (newText.isEmpty()) {
            currentStatus = HIDE_TEXT
            tvMsg.visibility = View.INVISIBLE
        } else {
            // Setting text also updates tvMsg through the setter.
            text = newText
            currentStatus = SHOW_TEXT
            tvMsg.visibility = View.VISIBLE
        }
        // The setter moves the seek bar back to zero; the next two steps move the thumb image back
        // to the start edge.
        progress = 0
        (vThumb.layoutParams as RelativeLayout.LayoutParams).marginStart = 0
        // Reassigning the params requests layout so the zero margin takes effect.
        vThumb.layoutParams = vThumb.layoutParams
        seekBar.progress = progress
    }
}
