/*
 * Draws a pair of jersey colors in one of two ways: as two flat color blocks inside a grey framed
 * box, or as two tinted halves laid over a T-shirt outline. The j_style attribute picks the way
 * once, at construction. The init block builds the children and a Flow helper that packs the two
 * colored children side by side, and setColors later paints them. mColors gates visibility:
 * setVisibility forces GONE while it is empty, so the view can only show after setColors has
 * stored parseable colors and a caller then makes it visible.
 */
package net.ku.sm.activity.view.sport

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.util.TypedValue
import android.view.View
import android.content.res.Resources
import android.widget.ImageView
import androidx.constraintlayout.helper.widget.Flow
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.content.ContextCompat
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat
import com.google.gson.reflect.TypeToken
import net.ku.sm.R
import net.ku.sm.SmApp
import net.ku.sm.util.json.gson
import net.ku.sm.util.json.toValidJson

class JerseyColorsView(context: Context, attrs: AttributeSet?, defStyleAttr: Int): ConstraintLayout(context, attrs, defStyleAttr) {

    constructor(context: Context, attrs: AttributeSet?): this(context, attrs, 0)
    constructor(context: Context): this(context, null, 0)

    /**
     * Values of the j_style attribute; any other value builds no children, leaving mViews empty so
     * setColors paints nothing.
     */
    private val rectangle = 0
    private val tShirt = 1
    private var mStyle = 0
    /**
     * The two colored children in left-to-right order; setColors indexes it in step with mColors
     * and mVectorDrawables.
     */
    private var mViews = mutableListOf<View>()
    private var mVectorDrawables = mutableListOf<VectorDrawableCompat?>()
    private var mColors = mutableListOf<String>()
    private var innerLeftAndRightViewWidth = 0
    private var innerViewHeight = 0

    init {
        context.theme.obtainStyledAttributes(attrs, R.styleable.Jersey, 0, 0).apply {
            mStyle = getInt(R.styleable.Jersey_j_style, rectangle)
            // The innerWidth attribute covers both halves, so each half gets half of it: 40 px
            // gives 20 px per half.
            innerLeftAndRightViewWidth = getDimensionPixelSize(R.styleable.Jersey_innerWidth, innerLeftAndRightViewWidth) / 2
            innerViewHeight = getDimensionPixelSize(R.styleable.Jersey_innerHeight, innerViewHeight)
        }
        when (mStyle) {
            rectangle -> {
                val view1 =  View(context).apply {
                    // Width 0 leaves the horizontal size to constraints and the Flow, while the
                    // height fills the parent.
                    layoutParams = ConstraintLayout.LayoutParams(0, ConstraintLayout.LayoutParams.MATCH_PARENT).let { layoutParamsSetup(it); it }
                    id = generateViewId()
                }
                val view2 = View(context).apply {
                    layoutParams = ConstraintLayout.LayoutParams(0, ConstraintLayout.LayoutParams.MATCH_PARENT).let { layoutParamsSetup(it); it }
                    id = generateViewId()
                }
                mViews = listOf<View>(view1, view2).toMutableList()
                // JerseyColorsView一些Style樣式
                elevation =  TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3f, Resources.getSystem().displayMetrics)
                // 1 dp of padding on every side, together with the grey background, leaves a thin
                // grey frame around the two color blocks.
                val i = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1f, Resources.getSystem().displayMetrics).toInt()
                setPadding(i, i, i, i)
                setBackgroundColor(ContextCompat.getColor(context, R.color.sm_color_dddddd))
                mViews.map { addView(it) }
                bindAndCreateFlow(view1.id, view2.id).run { addView(this) }
            }
            tShirt -> {
                val imageView1 = ImageView(context).apply {
                    layoutParams = ConstraintLayout.LayoutParams(innerLeftAndRightViewWidth, innerViewHeight).let { layoutParamsSetup(it); it }
                    id = generateViewId()
                    scaleType = ImageView.ScaleType.FIT_XY
                }
                val imageView2 = ImageView(context).apply {
                    layoutParams = ConstraintLayout.LayoutParams(innerLeftAndRightViewWidth, innerViewHeight).let { layoutParamsSetup(it); it }
                    id = generateViewId()
                    scaleType = ImageView.ScaleType.FIT_XY
                }
                val imageView3 = ImageView(context).apply {
                    layoutParams = ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT, ConstraintLayout.LayoutParams.MATCH_PARENT).let { layoutParamsSetup(it); it }
                    id = generateViewId()
                    scaleType = ImageView.ScaleType.FIT_XY
                }
                mViews = listOf<View>(imageView1, imageView2).toMutableList()
                mVectorDrawables = mutableListOf(
                    VectorDrawableCompat.create(context.resources, R.drawable.sm_jersey_tshirt_left, null),
                    VectorDrawableCompat.create(context.resources, R.drawable.sm_jersey_tshirt_right, null)
                )
                imageView1.setImageDrawable(mVectorDrawables[0])
                imageView2.setImageDrawable(mVectorDrawables[1])
                imageView3.setImageDrawable(VectorDrawableCompat.create(context.resources, R.drawable.sm_jersey_tshirt, null))
                // The full outline is added first so the tinted halves, added after it, draw on
                // top of it.
                addView(imageView3)
                addView(imageView1)
                addView(imageView2)
                bindAndCreateFlow(imageView1.id, imageView2.id).run { addView(this) }
            }
        }
        // Goes through the overridden setVisibility; mColors is still empty here, so the view
        // always starts hidden.
        visibility = GONE
    }

    private fun layoutParamsSetup(params: ConstraintLayout.LayoutParams) {
        params.topToTop = ConstraintSet.PARENT_ID
        params.bottomToBottom = ConstraintSet.PARENT_ID
        params.startToStart = ConstraintSet.PARENT_ID
        params.endToEnd = ConstraintSet.PARENT_ID
    }

    /**
     * Builds a parent-sized Flow that lays the given views out as a packed, vertically centered
     * horizontal chain; the ids must already be assigned, and callers add the Flow after the
     * referenced views.
     */
    private fun bindAndCreateFlow(vararg viewIds: Int): Flow {
        return Flow(context).let {
            it.layoutParams = ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT, ConstraintLayout.LayoutParams.MATCH_PARENT).let { params ->
                params.topToTop = ConstraintSet.PARENT_ID
                params.bottomToBottom = ConstraintSet.PARENT_ID
                params.leftToLeft = ConstraintSet.PARENT_ID
                params.rightToRight = ConstraintSet.PARENT_ID
                return@let params
            }
            it.setHorizontalStyle(Flow.CHAIN_PACKED)
            it.setWrapMode(Flow.WRAP_CHAIN)
            it.setVerticalAlign(Flow.VERTICAL_ALIGN_CENTER)
            it.id = View.generateViewId()
            it.referencedIds = viewIds
            it
        }
    }

    override fun setVisibility(visibility: Int) {
        // Any requested visibility becomes GONE while no colors are stored, for example after
        // setColors got an empty list or an unparseable color.
        if (mColors.isEmpty()) {
            super.setVisibility(View.GONE)
        } else {
            super.setVisibility(visibility)
        }

    }

    fun setColors(colors: List<String>) {
        // Deep copy through JSON; falls back to the given list when the copy fails
        val json = try {
            gson.toJson(colors)
        } catch (e: Throwable) {
            SmApp.logger.warn(e.message.toString())
            ""
        }
        val copy = try {
            gson.fromJson<List<String>>(json.toValidJson(true), object : TypeToken<List<String>>() {}.type)
        } catch (e: Throwable) {
            SmApp.logger.warn(e.message.toString())
            null
        }
        mColors = (copy ?: colors).toMutableList()
        // Checks the original list; an empty input leaves mColors empty, which keeps the view
        // hidden, and the children keep whatever colors they had.
        if (colors.isEmpty()) {
            return
        }
        // A single color is duplicated so both halves get it: ["#FF0000"] becomes ["#FF0000",
        // "#FF0000"].
        if (mColors.size == 1) {
            mColors.add(mColors[0])
        }
        // Only the first mViews.size colors are used; extra entries are ignored.
        for (i in 0..mViews.size - 1) {
            // Unparseable strings map to 0, and so does a fully transparent "#00000000". Either
            // way mColors is cleared and the method returns, so the view stays hidden, while
            // earlier children keep the color just applied.
            val color = kotlin.runCatching { Color.parseColor(mColors[i]) }.getOrNull() ?: 0
            if (color == 0) {
                mColors.clear()
                return
            }
            if (mStyle == rectangle) {
                mViews[i].setBackgroundColor(color)
            } else if (mStyle == tShirt) {
                // In T-shirt style the halves are vector drawables, so the color is applied as a
                // tint rather than as a background.
                mVectorDrawables[i]?.setTint(color)
            }
        }
    }
}
