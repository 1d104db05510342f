package com.ob.cslive.base

import android.content.Context
import android.util.AttributeSet
import android.widget.GridView

/**
 * GridView that, once expanded, measures all its rows so it can sit inside a scroll view.
 */
class AutoGridView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0) :
    GridView(context, attrs, defStyle) {

    var isExpanded = false

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        if (isExpanded) {
            // The largest height a MeasureSpec can carry, so every row is laid out.
            val expandSpec = MeasureSpec.makeMeasureSpec(Int.MAX_VALUE shr 2, MeasureSpec.AT_MOST)
            super.onMeasure(widthMeasureSpec, expandSpec)
            layoutParams?.height = measuredHeight
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        }
    }
}
