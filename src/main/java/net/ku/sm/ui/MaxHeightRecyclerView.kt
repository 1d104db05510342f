/*
 * Caps a RecyclerView's height. A pixel limit, taken from the maxHeight attribute or set through
 * mMaxHeight, replaces the parent's height constraint in onMeasure whenever it is positive.
 */
package net.ku.sm.ui

import android.content.Context
import android.util.AttributeSet

import androidx.recyclerview.widget.RecyclerView

import net.ku.sm.R

class MaxHeightRecyclerView: RecyclerView {

    var mMaxHeight = 0
        set(maxHeight) {
            field = maxHeight
            invalidate()
        }

    constructor(context: Context): this(context, null)

    constructor(context: Context, attrs: AttributeSet?): this(context, attrs, 0)

    constructor(context: Context, attrs: AttributeSet?, defStyle: Int): super(context, attrs, defStyle) {
        context.obtainStyledAttributes(
            attrs,
            R.styleable.MaxHeightRecyclerView).apply {
            mMaxHeight =
                getDimensionPixelSize(
                    R.styleable.MaxHeightRecyclerView_maxHeight,
                    0
                )
            recycle()
        }
    }

    /**
     * With mMaxHeight 300 and a parent spec of EXACTLY 500, the list is measured against AT_MOST
     * 300. A value of zero, which is the attribute default, keeps the parent's spec.
     */
    override fun onMeasure(widthSpec: Int, heightSpec: Int) {
        super.onMeasure(
            widthSpec,
            if (mMaxHeight > 0) MeasureSpec.makeMeasureSpec(
                mMaxHeight,
                MeasureSpec.AT_MOST
            ) else heightSpec
        )
    }
}
