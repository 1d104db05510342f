/*
 * Builds a small info popup: a triangular pointer aligned to the end edge, above a dark rounded
 * panel of rank-info text rows. The init block adds the lazily built triangle and panel in that
 * order. Building the panel reads the lazy info list and turns each entry into a disabled
 * RadioButton that shows either a drawn dot or an equal left indent. isOnTouch reports whether a
 * window point lies over either child. All rows share one Paint, whose color is reset before each
 * dot is drawn.
 */
package net.ku.sm.activity.view.rank

import android.annotation.SuppressLint
import android.content.Context
import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import android.widget.RadioButton

import androidx.annotation.ColorInt
import androidx.annotation.ColorRes
import androidx.annotation.Px
import androidx.core.content.ContextCompat

import net.ku.sm.R
import net.ku.sm.SmApp
import net.ku.sm.activity.getViewPosInWindow
import net.ku.sm.ui.MxTriangle

class RankInfoView @JvmOverloads constructor(context: Context,
                                             attrs: AttributeSet? = null,
                                             defStyleAttr: Int = 0
) : LinearLayout(context,
                 attrs,
                 defStyleAttr) {

    private val bgColor = R.color.sm_color_cc000000

    /**
     * Building the triangle also sets this layout's own gravity to END, so both children hug the
     * end edge.
     */
    private val mTriangle: View by lazy { getTopTriangle(bgColor) }

    @SuppressLint("ClickableViewAccessibility")
    private fun getTopTriangle(@ColorRes bgColor: Int): View {
        val tmp = MxTriangle(context).apply {
            // Passes the @ColorRes id as it is, not a resolved color int.
            setFillColor(bgColor)
            // The triangle is 12x8 dp, held 9 dp in from the end edge.
            layoutParams = LayoutParams(12.dpToPx(),
                                        8.dpToPx()
            ).apply { marginEnd = 9.dpToPx() }
        }
        gravity = Gravity.END
        // An empty listener makes the view clickable, so touches on it are consumed instead of
        // reaching views underneath.
        tmp.setOnClickListener {}
        return tmp
    }

    private val mContent: LinearLayout by lazy { getContentView(bgColor) }

    @SuppressLint("ClickableViewAccessibility")
    private fun getContentView(@ColorRes bgColor: Int): LinearLayout {
        val tmp = LinearLayout(context).apply {
            layoutParams = LayoutParams(LayoutParams.WRAP_CONTENT,
                                        LayoutParams.WRAP_CONTENT)
            background = GradientDrawable().apply {
                setColor(ContextCompat.getColor(context,
                                                bgColor))
                // The 10 dp radius is kept as a float, so it is not truncated to whole pixels.
                cornerRadius = 10.dpToPx_f()
            }
            orientation = LinearLayout.VERTICAL
            val padding = 20.dpToPx()
            setPadding(padding,
                       padding,
                       padding,
                       padding)
            // Each top-level entry adds its own row and then its sub rows, only one level deep.
            // The two titles here, with four and two subs, give eight rows.
            info.forEach { data ->
                addView(getTextView(data.textColor,
                                    data.title,
                                    data.showDot,
                                    data.space))
                data.sub.forEach { subData ->
                    addView(getTextView(subData.textColor,
                                        subData.title,
                                        subData.showDot,
                                        subData.space))
                }
            }
        }
        // Consumes clicks on the panel, like the triangle's empty listener.
        tmp.setOnClickListener {}
        return tmp
    }

    private fun getTextView(@ColorInt textColor: Int,
                            msg: String,
                            showDot: Boolean,
                            space: Int
    ): View {
        return RadioButton(context).apply {
            layoutParams = LayoutParams(LayoutParams.WRAP_CONTENT,
                                        LayoutParams.WRAP_CONTENT)
            // minHeight is also the dot bitmap's height below.
            minHeight = 20.dpToPx()
            gravity = Gravity.TOP
            setTextColor(textColor)
            // The plain float setter reads this value as sp.
            textSize = 12.8f
            text = msg
            // At density 2 the bitmap is 40x40 px (space 20 dp by minHeight 20 dp), with a 10 px
            // dot centered at (20,20). Bitmap.createBitmap rejects a width of 0, so a dotted entry
            // needs a positive space.
            val drawable = if (showDot) {
                val dotDiameter = 5.dpToPx()
                val bitmap = Bitmap.createBitmap(space,
                                                 minHeight,
                                                 Bitmap.Config.ARGB_8888)
                Canvas(bitmap).run {
                    drawCircle(bitmap.width / 2f,
                               bitmap.height / 2f,
                               dotDiameter / 2f,
                               dotPaint.apply { color = textColor })
                }
                BitmapDrawable(resources,
                               bitmap)
            }
                          else {
                // Without a dot, left padding of the same space lines the text up with dotted
                // rows.
                setPadding(space,
                           0,
                           0,
                           0)
                null
            }
            // A null drawable removes the radio circle entirely.
            buttonDrawable = drawable
            isChecked = false
            // Unchecked and disabled, so taps never toggle the row and it stays display-only.
            isEnabled = false
        }
    }

    // True when the point lies on the triangle or on the content panel
    fun isOnTouch(x: Float, y: Float): Boolean = getViewPosInWindow(mTriangle).run {
        // Bounds are window coordinates with inclusive ends. The triangle is tested first, then
        // the panel.
        if (x in left..right && y in top..bottom) {
            true
        } else {
            getViewPosInWindow(mContent).run {
                if (x in left..right && y in top..bottom) {
                    true
                } else {
                    false
                }
            }
        }
    }

    /**
     * Each sub entry indents by 20 dp. The entry with no title text and no dot yields a row of
     * only its minimum height.
     */
    private val info: ArrayList<InfoData> by lazy {
        arrayListOf(
            InfoData(
                title = context.getString(R.string.sm_rank_info_title_1),
                sub = arrayListOf(
                    InfoData(title = context.getString(R.string.sm_rank_info_content_1_1),
                             showDot = true,
                             space = 20.dpToPx()),
                    InfoData(title = context.getString(R.string.sm_rank_info_content_1_2),
                             showDot = true,
                             space = 20.dpToPx()),
                    InfoData(title = context.getString(R.string.sm_rank_info_content_1_3),
                             showDot = true,
                             space = 20.dpToPx()),
                    InfoData(title = "",
                             showDot = false,
                             space = 20.dpToPx())
                )
            ),
            InfoData(
                title = context.getString(R.string.sm_rank_info_title_2),
                sub = arrayListOf(
                    InfoData(title = context.getString(R.string.sm_rank_info_content_2_1),
                             showDot = true,
                             space = 20.dpToPx()),
                    InfoData(title = context.getString(R.string.sm_rank_info_content_2_2),
                             textColor = ContextCompat.getColor(context,
                                                                R.color.sm_color_ff83a9),
                             space = 20.dpToPx())
                )
            )
        )
    }

    /**
     * sub defaults to an empty list, and textColor defaults to white resolved through the
     * application context when each instance is built.
     */
    private data class InfoData(
        val title: String,
        val sub: ArrayList<InfoData>  = arrayListOf(),
        @ColorInt
        val textColor: Int = ContextCompat.getColor(SmApp.appContext,
                                                    R.color.sm_color_white),
        val showDot: Boolean = false,
        @Px
        val space: Int = 0
    )

    /**
     * Anti-aliasing smooths the dot's circular edge.
     */
    private val dotPaint: Paint by lazy {
        Paint(Paint.ANTI_ALIAS_FLAG)
    }

    // dp to px, truncated to whole pixels
    private fun Int.dpToPx(): Int =
        TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                                  toFloat(),
                                  Resources.getSystem().displayMetrics).toInt()

    // dp to px, kept as a float
    private fun Int.dpToPx_f(): Float =
        TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                                  toFloat(),
                                  Resources.getSystem().displayMetrics)

    /**
     * This block comes after every lazy property, so their delegates already exist when mTriangle
     * and mContent are first read. The triangle is added first so that it sits above the panel.
     */
    init {
        orientation = LinearLayout.VERTICAL
        addView(mTriangle)
        addView(mContent)
    }
}
