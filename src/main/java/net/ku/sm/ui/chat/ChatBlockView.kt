/*
 * Draws a rounded block or unblock pill with a small triangle pointer above or below it, colored
 * by state, and redraws it for toggles and touch feedback. The last state, inversion and width are
 * stored in fields so the no-argument updateView and touchView can re-render from them. Every path
 * runs through the four-argument updateView, which sets color, icon, label, background, pointer
 * margin and which triangle and spacer are shown.
 */
package net.ku.sm.ui.chat

import android.content.Context
import android.content.res.Resources
import android.graphics.ColorMatrix
import android.graphics.ColorMatrixColorFilter
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.util.TypedValue
import android.view.LayoutInflater
import android.widget.Space
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat

import net.ku.ku.module.common.util.exts.findView
import net.ku.sm.R
import net.ku.sm.ui.MxTriangle
import net.ku.sm.util.extensions.AppCompatTextViewExtensions

class ChatBlockView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : ConstraintLayout(context, attrs, defStyleAttr) {
    init {
        LayoutInflater.from(context).inflate(R.layout.sm_layout_chat_block, this)
    }

    /**
     * Mirrors the last updateView call; the toggle and touch methods read these values back.
     */
    private var block = false
    private var inverted = false
    private var viewWidth = 0

    private val tBlockTop: MxTriangle by R.id.sm_t_block_top.findView()

    private val sBlockTop: Space by R.id.sm_s_block_top.findView()

    private val tvBlock: TextView by R.id.sm_tv_block.findView()

    private val sBlockBottom: Space by R.id.sm_s_block_bottom.findView()

    private val tBlockBottom: MxTriangle by R.id.sm_t_block_bottom.findView()

    /**
     * Builds the view in an initial state; updateView assigns the same fields again.
     */
    constructor(context: Context, block: Boolean, inverted: Boolean, viewWidth: Int) : this(context) {
        this.block = block
        this.inverted = inverted
        this.viewWidth = viewWidth
        updateView(block, inverted, viewWidth, false)
    }

    fun updateView(block: Boolean, inverted: Boolean, viewWidth: Int, isTouchDown: Boolean = false) {
        this.inverted = inverted
        this.viewWidth = viewWidth
        this.block = block
        // The pointer width is 12dp, converted with the system display metrics rather than the
        // view's context.
        val width: Int = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12f, Resources.getSystem().displayMetrics).toInt()
        // Centers the pointer within viewWidth pixels; e.g. at density 3 the pointer is 36px, so a
        // viewWidth of 100 gives a left margin of 32.
        val offsetX: Int = (viewWidth - width) / 2
        val radius: Float = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20f, Resources.getSystem().displayMetrics)
        val colorId: Int
        val iconId: Int
        val labelId: Int
        // A blocked chat shows the green unblock action; an unblocked one shows the red block
        // action.
        if (block) {
            colorId = R.color.sm_color_00be26
            iconId = R.drawable.sm_chat_unblock
            labelId = R.string.sm_chat_block_tip_unblock
        } else {
            colorId = R.color.sm_color_ff4040
            iconId = R.drawable.sm_chat_block
            labelId = R.string.sm_chat_block_tip_block
        }
        // The pressed state lightens colors by 20; 0 leaves them unchanged.
        val colorFilter: ColorMatrixColorFilter = if (isTouchDown) brightIt(20) else brightIt(0)

        tBlockTop.setFillColor(colorId, colorFilter)
        val topParam = tBlockTop.layoutParams
        (topParam as? LayoutParams)?.let {
            it.leftMargin = offsetX
            tBlockTop.layoutParams = it
        }

        val leftIcon: Drawable? = ContextCompat.getDrawable(tvBlock.context, iconId)
        with(AppCompatTextViewExtensions) {
            tvBlock.setLeftFitDrawable(leftIcon)
        }
        tvBlock.setText(labelId)
        // The eight values are x and y radii for the four corners, so every corner is rounded by
        // 20dp.
        val radii: FloatArray = floatArrayOf(radius, radius, radius, radius, radius, radius, radius, radius)
        val bgDw = GradientDrawable()
        bgDw.setColor(ContextCompat.getColor(tvBlock.context, colorId))
        bgDw.cornerRadii = radii
        bgDw.colorFilter = colorFilter
        tvBlock.background = bgDw

        tBlockBottom.setFillColor(colorId, colorFilter)
        val bottomParam = tBlockBottom.layoutParams
        (bottomParam as? LayoutParams)?.let {
            it.leftMargin = offsetX
            tBlockBottom.layoutParams = it
        }
        // When inverted the pointer goes below the pill, otherwise above it; each triangle is
        // shown or hidden together with its spacer.
        if (inverted) {
            tBlockTop.visibility = GONE
            sBlockTop.visibility = GONE
            tBlockBottom.visibility = VISIBLE
            sBlockBottom.visibility = VISIBLE
        } else {
            tBlockTop.visibility = VISIBLE
            sBlockTop.visibility = VISIBLE
            tBlockBottom.visibility = GONE
            sBlockBottom.visibility = GONE
        }
    }

    /**
     * Flips block and redraws without the pressed tint.
     */
    fun updateView() {
        block = !block
        updateView(block, inverted, viewWidth, false)
    }

    /**
     * Redraws with the current state, tinted only while pressed.
     */
    fun touchView(isTouchDown: Boolean) {
        updateView(block, inverted, viewWidth, isTouchDown)
    }

    /**
     * The matrix rows add fb to red, green and blue and keep alpha; e.g. fb 20 turns red 200 into
     * 220, and results clamp at 255.
     */
    fun brightIt(fb: Int): ColorMatrixColorFilter {
        val array: FloatArray = floatArrayOf(1f, 0f, 0f, 0f, fb.toFloat(), 0f, 1f, 0f, 0f, fb.toFloat(), 0f, 0f, 1f, 0f, fb.toFloat(), 0f, 0f, 0f, 1f, 0f)
        val cMatrix1: ColorMatrix = ColorMatrix().apply {
            set(array)
        }
        val cMatrix2: ColorMatrix = ColorMatrix().apply {
            set(cMatrix1)
        }
        return ColorMatrixColorFilter(cMatrix2)
    }
}
