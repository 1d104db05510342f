/*
 * Shows a floating button that the user can drag and a panel of eight digit wheels, all built in
 * code inside one ConstraintLayout. Tapping the button hides it and shows the panel. The panel's
 * GO button joins the digits into one integer, passes it to the listener, and then swaps back to
 * the button. The button and the panel each use the same touch pattern: moves are clamped to this
 * view's bounds, and a gesture counts as a drag once it covers at least 10dp, in which case UP is
 * consumed and no click fires. isTouching links those gestures to this view's onTouchEvent, and
 * onGlobalLayout puts both back in place whenever the height changes.
 */
package net.ku.sm.activity.view.gift

import android.content.Context
import android.content.res.Resources
import android.graphics.Typeface
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.view.ViewTreeObserver
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Group
import androidx.core.content.ContextCompat
import net.ku.sm.R
import net.ku.sm.activity.ViewPos
import net.ku.sm.activity.getViewPosInWindow
import kotlin.math.abs

class GiftTestView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr), ViewTreeObserver.OnGlobalLayoutListener {

    private val btnFloat = ConstraintLayout(context)
    /**
     * Set on DOWN by either drag listener and cleared on UP or CANCEL. onTouchEvent reads it.
     */
    private var isTouching = false
    private var listener: OnGiftTestListener? = null
    /**
     * Last height handled by onGlobalLayout. It starts at 0, so the first layout with a real
     * height positions the button.
     */
    private var oriHeight = 0
    /**
     * References the panel and every child id collected in setGiftTest, so one visibility change
     * shows or hides them all together.
     */
    private val giftTestGroup = Group(context)
    private val giftTestBg = ConstraintLayout(context)

    /**
     * setBtnFloat runs first, so the panel is added after the button and comes later in child
     * order.
     */
    init {
        setBtnFloat()
        setGiftTest()
    }

    // Converts dp to px using the system display metrics
    private fun Int.dp2px(): Int =
        TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, toFloat(), Resources.getSystem().displayMetrics).toInt()

    /**
     * Keeps fractional pixels for the drag threshold and the corner radius.
     */
    private fun Float.dp2pxF(): Float =
        TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, this, Resources.getSystem().displayMetrics)

    private fun setBtnFloat() {
        // Ids come from hashCode so that ConstraintLayout constraints can refer to views created
        // in code.
        btnFloat.id = btnFloat.hashCode()
        btnFloat.layoutParams = LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT)
        val tvTest = TextView(this@GiftTestView.btnFloat.context).apply {
            id = hashCode()
            val px = 50.dp2px()
            layoutParams = LayoutParams(px, px).apply {
                startToStart = LayoutParams.PARENT_ID
                bottomToBottom = LayoutParams.PARENT_ID
            }
            background = GradientDrawable().apply {
                setColor(ContextCompat.getColor(context, R.color.sm_color_efefef))
                setStroke(
                    2.dp2px(),
                    ContextCompat.getColor(context, R.color.sm_color_767676)
                )
            }
            setTextColor(ContextCompat.getColor(context, R.color.sm_color_black))
            text = "贈禮\n測試"
            gravity = Gravity.CENTER
        }
        btnFloat.addView(tvTest)
        // The X sits above the label's top end corner. It hides only the button, and afterwards
        // collapse() shows it again.
        val tvClose = TextView(this@GiftTestView.btnFloat.context).apply {
            id = hashCode()
            text = "X"
            textSize = 20f
            setTextColor(ContextCompat.getColor(context, R.color.sm_color_black))
            layoutParams = LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT).apply {
                endToEnd = tvTest.id
                bottomToTop = tvTest.id
            }
            setPadding(5.dp2px(), 5.dp2px(), 5.dp2px(), 5.dp2px())
            setOnClickListener {
                this@GiftTestView.btnFloat.visibility = View.GONE
            }
        }
        btnFloat.addView(tvClose)
        // This click fires only when the touch listener below returns false on UP, which means the
        // gesture was not a drag.
        btnFloat.setOnClickListener {
            this@GiftTestView.btnFloat.visibility = GONE
            giftTestGroup.visibility = VISIBLE
        }
        // Drag state captured by the touch lambda. The maxX and maxY set here are computed before
        // layout, so DOWN computes them again.
        var lastX = 0f
        var lastY = 0f
        var maxX = (this@GiftTestView.width - btnFloat.width).toFloat()
        var maxY = (this@GiftTestView.height - btnFloat.height).toFloat()
        var moveX = 0f
        var moveY = 0f
        val min = 10f.dp2pxF()
        var concede = false
        // Returns false for DOWN and MOVE so the button's own click handling keeps tracking the
        // gesture. On UP, returning true skips that handling and suppresses the click.
        btnFloat.setOnTouchListener { view, event ->
            when (event.action and MotionEvent.ACTION_MASK) {
                MotionEvent.ACTION_DOWN -> {
                    maxX = (this@GiftTestView.width - btnFloat.width).toFloat()
                    maxY = (this@GiftTestView.height - btnFloat.height).toFloat()
                    lastX = event.rawX;
                    lastY = event.rawY
                    moveX = 0f
                    moveY = 0f
                    concede = false
                    isTouching = true
                }

                MotionEvent.ACTION_MOVE -> {
                    val oriX = btnFloat.x
                    val oriY = btnFloat.y
                    // The current position plus the finger's travel since lastX. For example,
                    // x=100, lastX=500 and rawX=520 give newX=120.
                    val newX = btnFloat.x + event.rawX - lastX
                    val newY = btnFloat.y + event.rawY - lastY
                    if (newX in 0f..maxX) {
                        lastX = event.rawX
                        btnFloat.x = newX
                    } else {
                        btnFloat.x = if (newX < 0f) {
                            // When clamped, lastX advances only by the distance the button
                            // actually moved. The next MOVE therefore keeps the grab offset.
                            lastX += 0f - oriX
                            0f
                        } else {
                            lastX += maxX - oriX
                            maxX
                        }
                    }
                    if (newY in 0f..maxY) {
                        lastY = event.rawY
                        btnFloat.y = newY
                    } else {
                        btnFloat.y = if (newY < 0f) {
                            lastY += 0f - oriY
                            0f
                        } else {
                            lastY += maxY - oriY
                            maxY
                        }
                    }
                    // Adds up the distance the button actually moved, so moves pressed against an
                    // edge count as 0. Once the total reaches 10dp, concede stays true until the
                    // next DOWN.
                    if (!concede) {
                        moveX += abs(btnFloat.x - oriX)
                        moveY += abs(btnFloat.y - oriY)
                        if (moveX >= min || moveY >= min) {
                            concede = true
                        }
                    }
                }

                // If the total movement stayed under 10dp, concede is false and the gesture is
                // treated as a tap.
                MotionEvent.ACTION_CANCEL,
                MotionEvent.ACTION_UP
                -> {
                    isTouching = false
                    return@setOnTouchListener concede
                }
            }
            false
        }
        addView(btnFloat)
    }

    private fun setGiftTest() {
        val viewIds = mutableSetOf<Int>()
        giftTestBg.id = giftTestBg.hashCode()
        // Width 0 with start and end constraints stretches the panel across this view. With top
        // and bottom both constrained, its 100dp height is centred vertically.
        giftTestBg.layoutParams = LayoutParams(0, 100.dp2px()).apply {
            startToStart = LayoutParams.PARENT_ID
            endToEnd = LayoutParams.PARENT_ID
            topToTop = LayoutParams.PARENT_ID
            bottomToBottom = LayoutParams.PARENT_ID
        }
        giftTestBg.setBackgroundColor(ContextCompat.getColor(giftTestBg.context, R.color.sm_color_cc000000))
        // Consumes clicks so they don't reach the views behind the panel
        giftTestBg.setOnClickListener {  }
        viewIds.add(giftTestBg.id)
        addView(giftTestBg)

        var lastY = 0f
        // Same drag pattern as the button, but along Y only. Touches on non-clickable children
        // such as the digit labels fall through to this panel and drag it.
        var maxY = (this@GiftTestView.height - giftTestBg.height).toFloat()
        var moveY = 0f
        val min = 10f.dp2pxF()
        var concede = false
        giftTestBg.setOnTouchListener { view, event ->
            when (event.action and MotionEvent.ACTION_MASK) {
                MotionEvent.ACTION_DOWN -> {
                    maxY = (this@GiftTestView.height - giftTestBg.height).toFloat()
                    lastY = event.rawY
                    moveY = 0f
                    concede = false
                    isTouching = true
                }

                MotionEvent.ACTION_MOVE -> {
                    val oriY = giftTestBg.y
                    val newY = giftTestBg.y + event.rawY - lastY
                    if (newY in 0f..maxY) {
                        lastY = event.rawY
                        giftTestBg.y = newY
                    } else {
                        giftTestBg.y = if (newY < 0f) {
                            lastY += 0f - oriY
                            0f
                        } else {
                            lastY += maxY - oriY
                            maxY
                        }
                    }
                    if (!concede) {
                        moveY += abs(giftTestBg.y - oriY)
                        if (moveY >= min) {
                            concede = true
                        }
                    }
                }

                MotionEvent.ACTION_CANCEL,
                MotionEvent.ACTION_UP
                -> {
                    isTouching = false
                    return@setOnTouchListener concede
                }
            }
            false
        }

        val white = ContextCompat.getColor(context, R.color.sm_color_white)
        val black = ContextCompat.getColor(context, R.color.sm_color_black)

        // Builds eight columns, each with a ▲, a digit and a ▼. The digits' horizontal constraints
        // are added after GO exists.
        val tvList = mutableListOf<TextView>()
        val numberSize = 8
        for (i in 0 until numberSize) {
            val tvNumber = TextView(context).apply {
                id = hashCode()
                text = "0"
                textSize = 16f
                setTextColor(black)
                gravity = Gravity.CENTER
                setBackgroundColor(white)
                typeface = Typeface.DEFAULT_BOLD
                giftTestBg.addView(this)
            }
            tvList.add(tvNumber)
            viewIds.add(tvNumber.id)
            val tvUp = TextView(context).apply {
                id = hashCode()
                text = "▲"
                textSize = 16f
                setTextColor(white)
                setOnClickListener {
                    // Wraps upward: "9" becomes 10 and shows "0". Text that cannot be parsed
                    // becomes 0.
                    val num = tvNumber.text.toString().toIntOrNull()?.plus(1) ?: 0
                    tvNumber.text = "${if (num <= 9) num else 0}"
                }
                giftTestBg.addView(this)
                viewIds.add(id)
            }
            val tvDown = TextView(context).apply {
                id = hashCode()
                text = "▼"
                textSize = 16f
                setTextColor(white)
                setOnClickListener {
                    // Wraps downward: "0" becomes -1 and shows "9".
                    val num = tvNumber.text.toString().toIntOrNull()?.minus(1) ?: 0
                    tvNumber.text = "${if (num < 0) 9 else num}"
                }
                giftTestBg.addView(this)
                viewIds.add(id)
            }
            // ▲, digit and ▼ form a vertical chain between the panel's top and bottom. The arrows
            // follow the digit horizontally.
            tvUp.layoutParams = LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT).apply {
                topToTop = LayoutParams.PARENT_ID
                bottomToTop = tvNumber.id
                startToStart = tvNumber.id
                endToEnd = tvNumber.id
            }
            tvDown.layoutParams = LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT).apply {
                bottomToBottom = LayoutParams.PARENT_ID
                topToBottom = tvNumber.id
                startToStart = tvNumber.id
                endToEnd = tvNumber.id
            }
            tvNumber.layoutParams = LayoutParams(30.dp2px(), 30.dp2px()).apply {
                topToBottom = tvUp.id
                bottomToTop = tvDown.id
            }
        }
        // The last digit's ▲ and ▼ ids are read from its layout params to align GO and X.
        val lastTxt = tvList.last()
        val tvGift = TextView(context).apply {
            id = hashCode()
            text = "GO"
            textSize = 16f
            gravity = Gravity.CENTER
            setTextColor(white)
            background = GradientDrawable().apply {
                setColor(ContextCompat.getColor(context, R.color.sm_color_1e90ff))
                cornerRadius = 5f.dp2pxF()
            }
            // Reads the digits left to right as a decimal number. For example, 0,0,0,1,2,3,4,5
            // gives 12345. An unparseable digit resets the total, so only the digits after it
            // count. The largest value, 99999999, fits in an Int.
            setOnClickListener {
                var userId = 0
                for (tv in tvList) {
                    val num = tv.text.toString().toIntOrNull()
                    if (num == null) {
                        userId = 0
                        continue
                    }
                    userId *= 10
                    userId += num
                }
                // With no listener set, the value is dropped, but the panel still closes.
                listener?.addTestGift(userId)
                giftTestGroup.visibility = View.GONE
                this@GiftTestView.btnFloat.visibility = VISIBLE
            }
            giftTestBg.addView(this)
            viewIds.add(id)
        }
        // GO is constrained from the last digit's end to the parent's end, and its bottom aligns
        // with the last ▼ (bottomToBottom takes that ▼'s id).
        tvGift.layoutParams = LayoutParams(50.dp2px(), 50.dp2px()).apply {
            endToEnd = LayoutParams.PARENT_ID
            startToEnd = lastTxt.id
            bottomToBottom = (lastTxt.layoutParams as LayoutParams).bottomToTop
        }
        // Its top aligns with the last ▲ and its end with GO's end, which puts it in the panel's
        // top end corner.
        val tvClose = TextView(context).apply {
            id = hashCode()
            text = "X"
            textSize = 16f
            setTextColor(white)
            layoutParams = LayoutParams(20.dp2px(), 20.dp2px()).apply {
                endToEnd = tvGift.id
                topToTop = (lastTxt.layoutParams as LayoutParams).topToBottom
            }
            setOnClickListener {
                giftTestGroup.visibility = View.GONE
                this@GiftTestView.btnFloat.visibility = VISIBLE
            }
            giftTestBg.addView(this)
            viewIds.add(id)
        }
        // Links the digits into a horizontal chain. Index 0 starts at the parent and ends at digit
        // 1, and index 7 starts after digit 6 and ends at GO's start. Chain links must point both
        // ways, so this runs only once tvGift has an id.
        tvList.forEachIndexed { index, textView ->
            val param = (textView.layoutParams as LayoutParams)
            if (index > 0) {
                param.startToEnd = tvList[index - 1].id
            } else {
                param.startToStart = LayoutParams.PARENT_ID
            }
            param.endToStart = if (index < tvList.size - 1) tvList[index + 1].id else tvGift.id
            textView.layoutParams = param
        }
        // Setting GONE before the group is added means the panel starts hidden.
        giftTestGroup.referencedIds = viewIds.toIntArray()
        giftTestGroup.visibility = View.GONE
        addView(giftTestGroup)
    }

    /**
     * Keeps the panel's start and end margins but takes the bottom margin from this view's own
     * params, or 0 if they are not margin params. Because the panel is centred between its top and
     * bottom constraints, a top margin moves it down.
     */
    fun setMarginTop(top: Int) {
        val param = (giftTestBg.layoutParams as LayoutParams)
        val start = param.marginStart
        val end = param.marginEnd
        val bottom = (this@GiftTestView.layoutParams as? MarginLayoutParams)?.bottomMargin ?: 0
        param.setMargins(start, top, end, bottom)
        giftTestBg.layoutParams = param
    }

    fun setOnGiftTestListener(listener: OnGiftTestListener) {
        this@GiftTestView.listener = listener
    }

    /**
     * Checks the button first, then the panel, whose visibility the Group sets. Returns null when
     * both are gone.
     */
    fun getViewPosInWindow(): ViewPos? {
        if (btnFloat.visibility == View.VISIBLE) {
            return btnFloat.getViewPosInWindow()
        } else if (giftTestBg.visibility == View.VISIBLE) {
            return giftTestBg.getViewPosInWindow()
        }
        return null
    }

    fun collapse() {
        // This hides the panel through giftTestGroup so the group does not show it again.
        giftTestGroup.visibility = View.GONE
        btnFloat.visibility = View.VISIBLE
    }


    /**
     * The listener is registered only while attached, and it is removed in onDetachedFromWindow.
     */
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        viewTreeObserver.addOnGlobalLayoutListener(this)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        viewTreeObserver.removeOnGlobalLayoutListener(this)
    }

    /**
     * Runs on every layout pass but acts only when the height changes, such as on the first real
     * layout. Example: height 1000 and a button height of 70 put the button at y=465 on the left
     * edge. Setting translationY to 0 undoes any panel drag.
     */
    override fun onGlobalLayout() {
        if (oriHeight == height) return
        oriHeight = height
        btnFloat.x = 0f
        btnFloat.y = (height - btnFloat.height) / 2f
        giftTestBg.translationY = 0f
    }

    /**
     * While the button or panel is being dragged, any event that reaches this view's own handler
     * is reported as consumed instead of going to ConstraintLayout's default handling.
     */
    override fun onTouchEvent(event: MotionEvent): Boolean {
        return if (isTouching) {
            true
        } else super.onTouchEvent(event)
    }

    /**
     * Receives the integer built from the eight digits when GO is tapped.
     */
    interface OnGiftTestListener {

        fun addTestGift(giftId: Int)

    }

}
