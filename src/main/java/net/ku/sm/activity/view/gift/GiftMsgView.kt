/*
 * Shows a title and a content text next to each other inside a ConstraintLayout. A Flow helper
 * packs both texts into a chain from the start edge and wraps the content onto a new row when they
 * don't fit. On each measure, one background drawable, mBackground, is placed either on the Flow,
 * so it hugs the texts while they share one line, or on the whole view once they wrap. Callers
 * style both texts together through the setters, or style either text alone through the
 * setTitleText and setContentText lambdas.
 */
package net.ku.sm.activity.view.gift

import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.constraintlayout.helper.widget.Flow
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat

import net.ku.sm.R

class GiftMsgView(context: Context, attrs: AttributeSet?, defStyleAttr: Int)
    : ConstraintLayout(context, attrs, defStyleAttr) {
    val tvTitle: TextView
    val tvContent: TextView
    private val mFlow: Flow
    /**
     * onMeasure puts this on the Flow or on this view, so a new value shows only after the next
     * measure pass.
     */
    var mBackground: Drawable = ColorDrawable(Color.TRANSPARENT)

    constructor(context: Context): this(context, null, 0)
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    init {
        // tvTitle
        tvTitle = TextView(context).apply {
            // The TextView's own hashCode becomes its id, which the Flow lists in referencedIds
            // below.
            setId(hashCode())
            layoutParams = ConstraintLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            ).apply {

                // When the Flow lays out its referenced views, it replaces these parent
                // constraints.
                startToStart = ConstraintLayout.LayoutParams.PARENT_ID
                topToTop = ConstraintLayout.LayoutParams.PARENT_ID
                // Limits a long text to the available width, so it wraps inside the TextView
                // instead of overflowing.
                constrainedWidth = true

            }

            // The dimension is already in pixels, so it is set in px and not scaled by density
            // again.
            setTextSize(TypedValue.COMPLEX_UNIT_PX, context.resources.getDimension(R.dimen.sm_chat_item_text_size))
            gravity = Gravity.CENTER_VERTICAL
        }

        // tvContent
        tvContent = TextView(context).apply {
            setId(hashCode())
            layoutParams = ConstraintLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            ).apply {

                startToStart = ConstraintLayout.LayoutParams.PARENT_ID
                topToTop = ConstraintLayout.LayoutParams.PARENT_ID
                constrainedWidth = true

            }

            setTextSize(TypedValue.COMPLEX_UNIT_PX, context.resources.getDimension(R.dimen.sm_chat_item_text_size))
            gravity = Gravity.CENTER_VERTICAL
        }

        // mFlow
        mFlow = Flow(context).apply {
            setId(hashCode())
            layoutParams = ConstraintLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            ).apply {

                // Constraining start, top and end to the parent with bias 0 keeps the wrap-content
                // Flow at the start edge.
                startToStart = ConstraintLayout.LayoutParams.PARENT_ID
                topToTop = ConstraintLayout.LayoutParams.PARENT_ID
                endToEnd = ConstraintLayout.LayoutParams.PARENT_ID

                constrainedWidth = true
                horizontalBias = 0f

            }

            // Aligns the packed chain to the start within each row of the Flow.
            setHorizontalBias(0f)
            setHorizontalStyle(Flow.CHAIN_PACKED)
            setVerticalAlign(Flow.VERTICAL_ALIGN_CENTER)
            setWrapMode(Flow.WRAP_CHAIN)

            // The ids must already be assigned to both TextViews before this list is built.
            referencedIds = intArrayOf(tvTitle.id, tvContent.id)
        }



        addView(mFlow)   // Flow 會自動當這些 referenced 的管理者
        addView(tvTitle) // title
        addView(tvContent) // content

    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)

        // When the referenced views no longer fit on one line, the background moves from the Flow to the whole view
        if (this.measuredWidth > 0 && mFlow.referencedIds.size > 1) {
            // Example: padding 8+8 and widths 100 and 150 give a total of 266, so a view measured
            // at 250 px moves the background onto itself.
            var totalWidth = mFlow.paddingLeft + mFlow.paddingRight

            for (index in mFlow.referencedIds.indices) {
                // Skips ids that are not found among this view's descendants.
                val childView: View = findViewById(mFlow.referencedIds[index]) ?: continue
                val childWidth: Int = childView.measuredWidth

                totalWidth += childWidth

                // The check runs after each width is added, so the first overflow returns early.
                if (this.measuredWidth < totalWidth) {
                    mFlow.background = null
                    this.background = mBackground
                    return
                }

            }
        }
        // Reached when the measured width is 0, when fewer than two ids are referenced, or when
        // all texts fit.
        this.background = null
        mFlow.background = mBackground
    }

    fun setTitleText(func: (TextView) -> Unit) {
        return tvTitle.run(func)
    }

    fun setContentText(func: (TextView) -> Unit) {
        return tvContent.run(func)
    }

    /**
     * Sets the Flow's own padding and also its View padding; onMeasure reads the View padding.
     */
    fun setBgPadding(left: Int, top: Int, right: Int, bottom: Int) {
        return mFlow.run {
            setPaddingLeft(left)
            setPaddingTop(top)
            setPaddingRight(right)
            setPaddingBottom(bottom)

            setPadding(left, top, right, bottom)
        }
    }

    fun setFlowHorizontalBias(bias: Float) {
        return mFlow.setHorizontalBias(bias)
    }

    /**
     * Moves the whole Flow between the parent's start (0) and end (1), while setFlowHorizontalBias
     * aligns the texts inside the Flow.
     */
    fun setHorizontalBias(bias: Float) {
        return mFlow.run {
            (layoutParams as LayoutParams).horizontalBias = bias
        }
    }

    /**
     * The size is taken as pixels and applied to both texts.
     */
    fun setTextSize(textSize: Float) {
        return tvTitle.run {
            setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize)
        }.also {
            tvContent.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize)
        }
    }

    fun setGravity(gravity: Int) {
        return tvTitle.run {
            setGravity(gravity)
        }.also {
            tvContent.setGravity(gravity)
        }
    }

    /**
     * Takes a color resource id, resolves it once, and sets the result on both texts.
     */
    fun setTextColor(colorRes: Int) {
        return ContextCompat.getColor(context, colorRes).run {
            tvTitle.setTextColor(this)
            tvContent.setTextColor(this)
        }
    }

    fun setTypeface(typeface: Typeface) {
        return tvTitle.run {
            setTypeface(typeface)
        }.also {
            tvContent.setTypeface(typeface)
        }
    }

    /**
     * The minimum height applies to each text separately.
     */
    fun setTextMinHeight(minHeight: Int) {
        return tvTitle.run {
            setMinHeight(minHeight)
        }.also {
            tvContent.setMinHeight(minHeight)
        }
    }
}
