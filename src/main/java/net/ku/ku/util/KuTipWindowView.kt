/*
 * Inflates a tip bubble made of a title, a message and four corner arrow images, and lets callers
 * restyle it. The constructors that take an AttributeSet read XML attributes in
 * setStyledAttributes, whose assignments go through property setters that push each value straight
 * into the inflated views. Because those setters touch lateinit views, no property may be assigned
 * before a constructor has inflated the layout. changeBubblePosition leaves at most one arrow
 * visible, and setKuTipWindowColor tints the arrows and the message background alike.
 */
package net.ku.ku.util

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.LayerDrawable
import android.util.AttributeSet
import android.util.TypedValue
import android.view.View
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageView

import net.ku.ku.R

class KuTipWindowView : RelativeLayout {

    companion object {
        const val TOP_START = 0
        const val TOP_END = 1
        const val BOTTOM_START = 2
        const val BOTTOM_END = 3
    }

    /**
     * Computed in property initializers, which run after the superclass constructor, so context is
     * already set; 14sp on a display with a font scale factor of 2 gives 28px.
     */
    private val defaultTextTitleSize = convertSpToPixel(14f)
    private val defaultTextTitleColor = Color.parseColor("#FFFFFF")
    private val defaultTextMessageSize = convertSpToPixel(14f)
    private val defaultTextMessageColor = Color.parseColor("#FFFFFF")
    private val defaultWindowColor = Color.parseColor("#ff9900")

    // one of TOP_START, TOP_END, BOTTOM_START, BOTTOM_END
    private var bubblePosition = 1

    var textTitle: String = ""
        set(value) {
            field = value
            tvTitle.text = value
        }

    /**
     * Holds pixels, matching the COMPLEX_UNIT_PX unit below and the pixel value getDimension
     * returns; unlike setTitleSize, no sp conversion is applied here.
     */
    var textTitleSize: Float = defaultTextTitleSize
        set(value) {
            field = value
            tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, value)
        }

    var textTitleColor: Int = defaultTextTitleColor
        set(value) {
            field = value
            tvTitle.setTextColor(value)
        }

    var textMessage: String = ""
        set(value) {
            field = value
            tvMessage.text = value
        }

    var textMessageSize: Float = defaultTextMessageSize
        set(value) {
            field = value
            tvMessage.setTextSize(TypedValue.COMPLEX_UNIT_PX, value)
        }

    var textMessageColor: Int = defaultTextMessageColor
        set(value) {
            field = value
            tvMessage.setTextColor(value)
        }

    /**
     * Private, so only the XML attributes set it; its setter recolors the arrows and the bubble
     * through setKuTipWindowColor.
     */
    private var windowColor = defaultWindowColor
        set(value) {
            field = value
            setKuTipWindowColor(value)
        }

    private lateinit var tvTitle: TextView
    private lateinit var tvMessage: TextView
    private lateinit var imgTopEnd: AppCompatImageView
    private lateinit var imgTopStart: AppCompatImageView
    private lateinit var imgBottomStart: AppCompatImageView
    private lateinit var imgBottomEnd: AppCompatImageView
    private lateinit var llMessage: LinearLayout

    /**
     * Only inflates and binds views; with no AttributeSet nothing is styled, so texts, sizes,
     * colors and the arrow keep what the layout file gives them.
     */
    constructor(context: Context) : super(context) {
        // View.inflate attaches the layout to this view and returns this, so findViewById inside
        // apply searches the newly added children.
        View.inflate(context, R.layout.layout_ku_tip_window, this).apply {
            tvTitle = findViewById(R.id.tvTitle)
            tvMessage = findViewById(R.id.tvMessage)
            imgTopEnd = findViewById(R.id.imgTopEnd)
            imgTopStart = findViewById(R.id.imgTopStart)
            imgBottomStart = findViewById(R.id.imgBottomStart)
            imgBottomEnd = findViewById(R.id.imgBottomEnd)
            llMessage = findViewById(R.id.llMessage)
        }
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        View.inflate(context, R.layout.layout_ku_tip_window, this).apply {
            tvTitle = findViewById(R.id.tvTitle)
            tvMessage = findViewById(R.id.tvMessage)
            imgTopEnd = findViewById(R.id.imgTopEnd)
            imgTopStart = findViewById(R.id.imgTopStart)
            imgBottomStart = findViewById(R.id.imgBottomStart)
            imgBottomEnd = findViewById(R.id.imgBottomEnd)
            llMessage = findViewById(R.id.llMessage)
        }
        // Must follow inflation, because each assignment in setStyledAttributes reaches the
        // lateinit views.
        setStyledAttributes(context, attrs)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        View.inflate(context, R.layout.layout_ku_tip_window, this).apply {
            tvTitle = findViewById(R.id.tvTitle)
            tvMessage = findViewById(R.id.tvMessage)
            imgTopEnd = findViewById(R.id.imgTopEnd)
            imgTopStart = findViewById(R.id.imgTopStart)
            imgBottomStart = findViewById(R.id.imgBottomStart)
            imgBottomEnd = findViewById(R.id.imgBottomEnd)
            llMessage = findViewById(R.id.llMessage)
        }
        setStyledAttributes(context, attrs)
    }

    private fun setStyledAttributes(context: Context, attrs: AttributeSet?) {
        val typedArray = context.obtainStyledAttributes(attrs, R.styleable.KuTipWindowView)
        // indices below are positions within R.styleable.KuTipWindowView
        try {
            // A missing string attribute gives null, so the title stays empty instead of being
            // set.
            typedArray.getString(3)?.apply {
                textTitle = this
            }
            textTitleSize =
                typedArray.getDimension(5, defaultTextTitleSize)
            textTitleColor =
                typedArray.getColor(4, defaultTextTitleColor)
            typedArray.getString(0)?.apply {
                textMessage = this
            }
            textMessageSize =
                typedArray.getDimension(2, defaultTextMessageSize)
            textMessageColor = typedArray.getColor(
                1,
                defaultTextMessageColor
            )
            windowColor = typedArray.getColor(7, defaultWindowColor)
            // An absent attribute yields 1, which is TOP_END, the same as the field's initial
            // value.
            bubblePosition = typedArray.getInt(6, 1)
            // Called explicitly because bubblePosition has no setter that updates the arrows.
            changeBubblePosition(bubblePosition)
        } finally {
            // release the TypedArray so that it can be reused.
            typedArray.recycle()
        }
    }

    /**
     * 快速修改氣泡位置
     */
    private fun changeBubblePosition(position: Int) {
        this.bubblePosition = position
        // All four arrows are hidden first so only the chosen one shows; for BOTTOM_START (2) only
        // imgBottomStart becomes visible, and a value outside 0 to 3 leaves every arrow hidden.
        imgTopEnd.visibility = View.GONE
        imgTopStart.visibility = View.GONE
        imgBottomStart.visibility = View.GONE
        imgBottomEnd.visibility = View.GONE
        when (bubblePosition) {
            TOP_START -> imgTopStart.visibility = View.VISIBLE
            TOP_END -> imgTopEnd.visibility = View.VISIBLE
            BOTTOM_START -> imgBottomStart.visibility = View.VISIBLE
            BOTTOM_END -> imgBottomEnd.visibility = View.VISIBLE
        }
    }

    /**
     * 修改 Title
     * @param title String
     */
    fun setTitle(title: String) {
        // Writes the TextView directly, so textTitle keeps its previous value.
        tvTitle.text = title
    }

    /**
     * 修改 Title 顏色
     * @param color Int
     */
    fun setTitleColor(color: Int) {
        tvTitle.setTextColor(color)
    }

    /**
     * 修改 Title 文字大小
     * @param size Float
     */
    fun setTitleSize(size: Float) {
        // Takes sp and converts it to pixels before applying; textTitleSize, by contrast, takes
        // pixels.
        tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, convertSpToPixel(size))
    }

    /**
     * 修改 Message
     * @param message String
     */
    fun setMessage(message: String) {
        tvMessage.text = message
    }

    /**
     * 修改 Message 顏色
     * @param color Int
     */
    fun setMessageColor(color: Int) {
        tvMessage.setTextColor(color)
    }

    /**
     * 修改 Message 文字大小
     * @param size Float
     */
    fun setMessageSize(size: Float) {
        // Same sp-to-pixel conversion as setTitleSize; the textMessageSize field is not updated.
        tvMessage.setTextSize(TypedValue.COMPLEX_UNIT_PX, convertSpToPixel(size))
    }

    /**
     * 修改背景顏色
     * @param color Int
     */
    fun setKuTipWindowColor(color: Int) {
        // Tints all four arrows, hidden ones included, so a later changeBubblePosition shows an
        // arrow already in this color.
        imgTopEnd.setColorFilter(color)
        imgTopStart.setColorFilter(color)
        imgBottomStart.setColorFilter(color)
        imgBottomEnd.setColorFilter(color)
        llMessage.background.let {
            // The casts require llMessage's background to be a LayerDrawable holding a
            // GradientDrawable under the mainItem id; any other background, or a missing layer,
            // makes these casts throw.
            val layerDrawable = it as LayerDrawable
            val mainItemDrawable =
                layerDrawable.findDrawableByLayerId(R.id.mainItem) as GradientDrawable
            mainItemDrawable.setColor(color)
        }
    }

    private fun convertSpToPixel(sp: Float): Float {
        // Uses the display metrics' font scaling, so the result follows the user's text size
        // setting.
        return TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_SP,
            sp,
            context.resources.displayMetrics
        )
    }
}
