/*
 * Shows a numeric keypad as a six-column grid list and writes key presses into a bound TextView.
 * onFinishInflate attaches the grid manager, a decoration and the adapter. The decoration leaves
 * stroke-wide gaps between cells, paints lines into those gaps and draws a rounded outer border.
 * The adapter binds each key image and its click handler. The rounded clip path is rebuilt on
 * every size change and applied in dispatchDraw, while the click handler compares the bound text
 * with a snapshot of what the keyboard last wrote, to decide whether to append or start over.
 */
package net.ku.sm.ui.keyboard

import android.content.Context
import android.content.res.Resources
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.Rect
import android.graphics.RectF
import android.util.AttributeSet
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.DrawableRes
import androidx.core.content.ContextCompat
import androidx.core.view.iterator
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import net.ku.sm.R
import net.ku.sm.util.extensions.touchChangeSetting

/**
 * dp value converted to px, as Float or Int
 */
private inline fun <reified T : Number> Float.applyToPx(): T {
    // Converts with the system display metrics rather than the view's context, so the 1f and 5f
    // below become pixel values for the device screen density.
    val px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, this, Resources.getSystem().displayMetrics)
    return when (T::class) {
        Float::class -> px as T
        // The Int result truncates toward zero, so 2.625 px becomes 2.
        Int::class -> px.toInt() as T
        else -> throw IllegalStateException("Type:${T::class.simpleName} Not Support Trans To Px !!!")
    }
}

/**
 * Keyboard
 */
class SMKeyboardView(
        context: Context, attrs: AttributeSet?, defStyleAttr: Int
) : RecyclerView(context, attrs, defStyleAttr) {

    constructor(context: Context) : this(context, null, 0)

    constructor(context: Context, attrs: AttributeSet) : this(context, attrs, 0)

    /**
     * Width in px of every gap and grid line, and also the inset used for the clip path and the
     * outer border.
     */
    private val mStroke: Float = 1f.applyToPx()
    private val mRadius: Float = 5f.applyToPx()
    private val mPath = Path()
    private val mRectF = RectF()
    /**
     * The first row holds keys 1-5 and clear; the second holds 6-9 plus 0, which spans two
     * columns, so both rows fill exactly six spans.
     */
    private val lm = GridLayoutManager(context, 6)
    /**
     * Value -1 marks the clear key, and every other value is the digit appended on click. List
     * order is grid order, because adapter positions index this list directly.
     */
    private val dataList = listOf(
            KeyboardData(1, R.drawable.sm_btn_number1),
            KeyboardData(2, R.drawable.sm_btn_number2),
            KeyboardData(3, R.drawable.sm_btn_number3),
            KeyboardData(4, R.drawable.sm_btn_number4),
            KeyboardData(5, R.drawable.sm_btn_number5),
            KeyboardData(-1, R.drawable.sm_btn_num_clear),

            KeyboardData(6, R.drawable.sm_btn_number6),
            KeyboardData(7, R.drawable.sm_btn_number7),
            KeyboardData(8, R.drawable.sm_btn_number8),
            KeyboardData(9, R.drawable.sm_btn_number9),
            KeyboardData(0, R.drawable.sm_btn_number0, 2)
    )
    /**
     * Snapshot of the text this keyboard last wrote into the bound TextView, checked against the
     * current text on each digit press.
     */
    private var preInputByKeyboard = ""
    private var mTextView: TextView? = null

    override fun onFinishInflate() {
        super.onFinishInflate()
        // Span sizes come straight from KeyboardData.spanCount, so this lookup and the adapter
        // must index the same list.
        lm.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
            override fun getSpanSize(position: Int): Int {
                return dataList[position].spanCount
            }
        }
        layoutManager = lm

        setHasFixedSize(true)
        addItemDecoration(KeyboardItemDecoration())
        adapter = KeyboardAdapter()
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        mPath.reset()
        // Insetting by one stroke places the clip edge where the outer border is drawn.
        mRectF.set(mStroke, mStroke, w - mStroke, h - mStroke)
        mPath.addRoundRect(mRectF, mRadius, mRadius, Path.Direction.CCW)
    }

    override fun dispatchDraw(c: Canvas?) {
        // Clipping before the children draw rounds off the corner keys so they stay inside the
        // border; save and restore keep the clip from leaking into later drawing.
        c?.save()
        c?.clipPath(mPath)
        super.dispatchDraw(c)
        c?.restore()
    }

    fun bindTextView(tv: TextView) {
        mTextView = tv
        // With the snapshot cleared, the first digit after binding appends only if the text is
        // empty, since "" equals ""; otherwise it replaces the text.
        resetPreInput()
    }

    fun unbindTextView() {
        mTextView = null
    }

    fun resetPreInput() {
        preInputByKeyboard = ""
    }

    fun updatePreInput(value: Any) {
        // Lets the caller resync the snapshot after writing the text itself, so the next digit
        // appends instead of restarting.
        preInputByKeyboard = value.toString()
    }

    private inner class KeyboardItemDecoration : ItemDecoration() {
        private val mPaint = Paint().apply {
            isAntiAlias = true
            style = Paint.Style.STROKE
            strokeWidth = mStroke
            color = ContextCompat.getColor(this@SMKeyboardView.context, R.color.sm_color_c9a454)
        }

        override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: State) {
            super.getItemOffsets(outRect, view, parent, state)
            val p = parent.getChildAdapterPosition(view)
            if (p == NO_POSITION) return
            val itemCount = parent.adapter?.itemCount ?: return
            val spanCount = lm.spanCount
            // This is integer division: 11 items / 6 gives 1, which is the index of the second and
            // last row here.
            val maxRow = itemCount / spanCount

            // Each key gets a stroke-wide gap on its left and top, and drawInsideLine paints into
            // these gaps.
            outRect.left = mStroke.toInt()
            outRect.top = mStroke.toInt()
            outRect.right = 0
            outRect.bottom = 0

            val spanGroupIndex = lm.spanSizeLookup.getSpanGroupIndex(p, spanCount)
            // This is the column just past the key's last span, and it relies on full rows before
            // it. Key 0 at position 10 gives 10 % 6 + 2 = 6, so it gets a right gap; key 9 at
            // position 9 gives 4.
            val endColumn = p % spanCount + lm.spanSizeLookup.getSpanSize(p)

            if (endColumn == spanCount)  //최 우측 컬럼
                outRect.right = mStroke.toInt()

            if (spanGroupIndex == maxRow) //최 하단
                outRect.bottom = mStroke.toInt()
        }

        override fun onDrawOver(c: Canvas, parent: RecyclerView, state: State) {
            super.onDrawOver(c, parent, state)
            val rect = RectF(mStroke, mStroke, parent.width - mStroke, parent.height - mStroke)

            // Inner lines are drawn first so the outer border is painted over their ends.
            drawInsideLine(c, parent)

            c.drawRoundRect(rect, mRadius, mRadius, mPaint)
        }

        /**
         * 格線畫在Recyclerview邊框，會超出外框
         * 所以採用在格線中的空隙畫線的方式
         */
        private fun drawInsideLine(c: Canvas, parent: RecyclerView) {
            for (child in parent) {
                val lmp = parent.layoutManager as? GridLayoutManager ?: continue
                val p = parent.getChildAdapterPosition(child)
                if (p == NO_POSITION) continue

                val spanCount = lmp.spanCount
                val groupPosition = lmp.spanSizeLookup.getSpanGroupIndex(p, spanCount)
                val endColumn = p % spanCount + lmp.spanSizeLookup.getSpanSize(p)

                // Keys in the first row get no top line, because their top gap lies under the
                // outer border.
                if (groupPosition > 0) {
                    val left = child.left.toFloat()
                    var right = child.right.toFloat()
                    // Extending by one stroke fills the square where this horizontal gap meets the
                    // vertical gap to the right. A key that ends at the last column stops at its
                    // own edge.
                    if (endColumn < spanCount) right += mPaint.strokeWidth
                    // Half a stroke above the key's top puts the line in the middle of the
                    // stroke-wide gap.
                    val y = child.top.toFloat() - (mPaint.strokeWidth / 2)
                    c.drawLine(left, y, right, y, mPaint)
                }

                // A span-1 key in column 0 is skipped because its left gap lies under the outer
                // border; key 6 at position 6 gives 0 + 1 = 1, so it gets no line.
                if (endColumn > 1) {
                    val x = child.left.toFloat() - (mPaint.strokeWidth / 2)
                    val topY = child.top.toFloat()
                    val bottomY = child.bottom.toFloat()
                    c.drawLine(x, topY, x, bottomY, mPaint)
                }
            }
        }
    }

    private inner class KeyboardAdapter : RecyclerView.Adapter<KeyboardAdapter.ViewHolder>() {

        //OnTouchEvent中 按鈕事件狀態
        private val onTouchColor = ContextCompat.getColor(context, R.color.sm_color_33c9a454)
        /**
         * Fixed key height in px; the width fills the key's span.
         */
        private val itemHeight = context.resources.getDimensionPixelSize(R.dimen.sm_keyboard_item_height)

        inner class ViewHolder(val iv: ImageView) : RecyclerView.ViewHolder(iv)

        private fun getItemView(context: Context): ImageView {
            val iv = ImageView(context)
            iv.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, itemHeight)
            return iv
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            return ViewHolder(getItemView(parent.context))
        }

        override fun getItemCount(): Int {
            return dataList.size
        }

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            val data = dataList[position]
            val iv = holder.iv
            // Only the clear icon is padded, by 20% of the height, so a 100 px key gets 20 px on
            // each side.
            val padding = if (data.value == -1) (itemHeight * 0.2).toInt() else 0
            iv.setPadding(padding, padding, padding, padding)
            iv.setImageResource(data.drawableRes)
            iv.setOnClickListener {
                // Presses do nothing until bindTextView has been called.
                val tv = mTextView ?: return@setOnClickListener
                val tvValue = tv.text.toString()
                preInputByKeyboard = when (data.value) {
                    -1 -> {
                        // Clear drops the last character of whatever text is shown, even text from
                        // other sources; on empty text dropLast returns "".
                        tvValue.dropLast(1)
                    }
                    else -> {
                        // If the snapshot is "12" and the text is "12", pressing 3 writes "123";
                        // if the text has meanwhile become "998877", pressing 3 writes "3".
                        if (preInputByKeyboard == tvValue) {
                            // 與Scanner共用同顆Edittext 如果偵測到Scanner資料進來會有機會產生對不上的情況
                            // 例如: 1122 -> 11225566
                            tvValue + data.value
                        } else {
                            // 偵測到Scanner資料,從零開始
                            data.value.toString()
                        }
                    }
                }
                // The snapshot is updated before the text is set, so the two match and the next
                // digit appends.
                tv.text = preInputByKeyboard
            }
            // The key background is tinted on touch down and cleared to transparent on touch up.
            iv.touchChangeSetting(
                    touchDown = { iv.setBackgroundColor(onTouchColor) },
                    touchUp = { iv.setBackgroundColor(Color.TRANSPARENT) }
            )
        }
    }

    /**
     * spanCount is the number of grid columns the key occupies; the zero key uses 2.
     */
    data class KeyboardData(val value: Int, @DrawableRes val drawableRes: Int, val spanCount: Int = 1)

}
