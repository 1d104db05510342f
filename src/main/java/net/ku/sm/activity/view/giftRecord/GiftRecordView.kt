/*
 * Shows a row of three time-range tabs above a swipeable pager of three content pages, and keeps
 * the two in step. A tab tap and a settled page swipe both go through changeTab, which moves the
 * pager and tells the slider helper which tab is selected. The pager and its pages are built on
 * every attach to a window, and the first tab is then selected in a posted callback. Reconnect and
 * maintenance calls from the host are passed only to the page currently shown. The back arrow
 * reports to the context when it implements ViewContract.
 */
package net.ku.sm.activity.view.giftRecord

import android.content.Context
import android.graphics.Paint
import android.text.TextPaint
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.ToggleButton
import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import net.ku.ku.module.common.util.exts.findView
import net.ku.sm.R
import net.ku.sm.activity.SwipeViewPagerAdapter
import net.ku.sm.activity.ViewContract
import net.ku.sm.ui.SwipeViewPager
import net.ku.sm.ui.slider.SliderHelper
import net.ku.sm.ui.slider.SliderListener
import net.ku.sm.ui.slider.SmSliderView
import net.ku.sm.util.ViewDataChange
import net.ku.sm.util.extensions.addTouchAlphaEffect
import net.ku.sm.util.style.SMMainMenuDynamicStyle

class GiftRecordView(context: Context) : ConstraintLayout(context), ViewDataChange {

    /**
     * These ids live in the layout inflated in init, so the views are first read in initView,
     * after inflation.
     */
    private val swipeViewPager: SwipeViewPager by findView(R.id.swipeViewPager)
    private val topSlider: SmSliderView by findView(R.id.sm_top_slider)
    private val imgArrow: AppCompatImageView by findView(R.id.imgArrow)
    private val imgArrowBg: AppCompatImageView by findView(R.id.imgArrowBg)
    private val smMainMenuStyle = SMMainMenuDynamicStyle<TextView>(context)

    /**
     * Assigned in initView before updateDataList; the listener's bind code reads it, so no binding
     * may happen before that assignment.
     */
    private lateinit var sliderHelper: SliderHelper<ClickPosition, ViewHolder>
    /**
     * Holds the last tab bound as selected or passed to changeTab.
     */
    private var selectType: ClickPosition? = null

    /**
     * Stays null when the context does not implement ViewContract, and the back arrow then does
     * nothing.
     */
    private var viewListener: ViewContract? = null

    init {
        if (context is ViewContract) {
            viewListener = context
        }

        // Inflates with this view as the root, so the layout's children are attached here before
        // initView looks them up.
        LayoutInflater.from(context).inflate(R.layout.sm_main_gift_record_layout, this)
        initView()
    }

    private fun initView() {
        imgArrowBg.addTouchAlphaEffect(imgArrow)
        imgArrowBg.setOnClickListener {
            viewListener?.onBack()
        }

        // One pixel value serves as both side-button sizes, the height of every tab cell and the
        // space taken off the screen width for maxW.
        val navBarHeight = context.resources.getDimensionPixelSize(R.dimen.sm_main_navigation_bar_height)
        topSlider.setBtnVisibleSize(
            navBarHeight,
            navBarHeight
        )

        // The helper drives topSlider; the listener creates, binds and scrolls the tab cells for
        // it.
        sliderHelper = SliderHelper(
            topSlider,
            object : SliderListener<ClickPosition, ViewHolder> {
                // Screen width less the two side buttons, each navBarHeight pixels wide as set by
                // setBtnVisibleSize.
                private val maxW: Int =
                    context.resources.displayMetrics.widthPixels - navBarHeight * 2
                private val text_left_and_right_p =
                    context.resources.getDimensionPixelSize(R.dimen.sm_main_navigation_bar_tab_text_left_and_right_padding)
                private val text_top_and_bottom_p =
                    context.resources.getDimensionPixelSize(R.dimen.sm_main_navigation_bar_tab_text_top_and_bottom_padding)
                private val layout_p =
                    context.resources.getDimensionPixelSize(R.dimen.sm_main_navigation_bar_tab_layout_padding)
                private val ts =
                    context.resources.getDimension(R.dimen.sm_main_navigation_bar_tab_text_size)
                // Sized like the tab text, so measureText can estimate a tab's width without a
                // laid-out view.
                private val textPaint = TextPaint().apply {
                    textSize = ts
                }

                override fun onBindViewHolder(
                    vh: ViewHolder,
                    data: ClickPosition,
                    isSelect: Boolean
                ) {
                    // Only records a selection; an unselected bind leaves the stored tab as it is.
                    if (isSelect) selectType = data

                    vh.layout.apply {
                        Paint().let { p ->
                            p.textSize = ts
                        }
                        // When the slider can expand, each tab gets its own text width so the row
                        // can scroll; otherwise the space between the two side buttons is split
                        // evenly, e.g. a 1080 px screen with navBarHeight = 120 leaves 840 px, so 280 px per
                        // tab for three tabs.
                        minWidth = when (sliderHelper.canExpand()) {
                            true -> measureText(data).toInt()
                            else -> maxW / sliderHelper.dataList.size
                        }
                    }

                    val tv = vh.tv.apply {
                        // Clicks are turned off on the text so that taps reach the click listener
                        // set on vh.layout below.
                        text = getText(data)
                        isSelected = isSelect
                        isClickable = false
                    }

                    // getMenuStyle gives SecondStyle for every tab, so all tabs are styled alike.
                    smMainMenuStyle.setViewByType(tv, getMenuStyle(data), vh.layout)

                    // Set on every bind, so a reused holder always switches to the tab it
                    // currently shows.
                    vh.layout.setOnClickListener {
                        changeTab(data)
                    }
                }

                // The when is exhaustive over ClickPosition, so a new enum value will not compile
                // until it gets a branch here.
                private fun getMenuStyle(data: ClickPosition): SMMainMenuDynamicStyle.EType {
                    return when (data) {
                        ClickPosition.NearlyOneWeek -> {
                            SMMainMenuDynamicStyle.EType.SecondStyle
                        }

                        ClickPosition.NearlyTwoWeek -> {
                            SMMainMenuDynamicStyle.EType.SecondStyle
                        }

                        ClickPosition.NearlyOneMonth -> {
                            SMMainMenuDynamicStyle.EType.SecondStyle
                        }
                    }
                }

                override fun onCreateViewHolder(parent: ViewGroup): ViewHolder {

                    // Wrap-size text is pinned to all four sides of its parent, which centres it
                    // in a cell that minWidth may make wider.
                    val tv = TextView(parent.context).apply {
                        layoutParams = LayoutParams(
                            LayoutParams.WRAP_CONTENT,
                            LayoutParams.WRAP_CONTENT
                        )
                        (layoutParams as LayoutParams).startToStart = LayoutParams.PARENT_ID
                        (layoutParams as LayoutParams).endToEnd = LayoutParams.PARENT_ID
                        (layoutParams as LayoutParams).topToTop = LayoutParams.PARENT_ID
                        (layoutParams as LayoutParams).bottomToBottom = LayoutParams.PARENT_ID
                        setBackgroundColor(
                            ContextCompat.getColor(
                                context,
                                R.color.sm_color_white
                            )
                        )
                        gravity = Gravity.CENTER
                        setPadding(
                            text_left_and_right_p,
                            text_top_and_bottom_p,
                            text_left_and_right_p,
                            text_top_and_bottom_p
                        )
                        // Uses the same pixel size as textPaint, so measured widths match the
                        // drawn text.
                        setTextSize(TypedValue.COMPLEX_UNIT_PX, ts)
                        setTextColor(
                            ContextCompat.getColor(
                                context,
                                R.color.sm_color_tone_first_foreground
                            )
                        )
                    }

                    // The cell has a fixed height of navBarHeight; its width wraps the text but is
                    // raised to minWidth at bind time.
                    val layout = ConstraintLayout(parent.context).apply {
                        layoutParams = RecyclerView.LayoutParams(
                            RecyclerView.LayoutParams.WRAP_CONTENT, navBarHeight
                        )
                    }.apply {
                        addView(tv)
                    }
                    return ViewHolder(tv, layout)
                }

                override fun setBtnVisibleTouchEvent(img: ToggleButton, bg: View) {
                    bg.addTouchAlphaEffect(listOf(bg, img))
                }

                // Computes the pixel distance from the first visible cell to the target cell by
                // adding measured tab widths. For example, with the first visible cell at index 0
                // and x = -30, target 2 and widths 200 and 250, totalW = -30 + 200 + 250 = 420,
                // and scrollBy(420) brings tab 2 to the left edge. A target before the first
                // visible cell subtracts widths instead and scrolls left.
                override fun scrollToSelect(
                    rv: RecyclerView,
                    dataList: List<ClickPosition>,
                    position: Int
                ) {
                    // Stops any fling first, so the computed distance is not thrown off by motion
                    // still in progress.
                    rv.stopScroll()
                    (rv.layoutManager as? LinearLayoutManager)?.apply {
                        findFirstVisibleItemPosition().apply {
                            // The index is -1 when no cell is visible, for example before layout.
                            // That case falls through to scrollToPosition.
                            if (this > -1) {
                                // x is the cell's offset in the RecyclerView. It is negative when
                                // the cell is partly scrolled off, and 0 if no holder is found.
                                var totalW = (rv.findViewHolderForAdapterPosition(this)?.itemView?.x
                                    ?: 0f)

                                if (this > position) {
                                    ((position + 1)..this).forEach {
                                        totalW -= measureText(dataList[it - 1])
                                    }
                                } else if (this < position) {
                                    (this..<position).forEach {
                                        totalW += measureText(dataList[it])
                                    }
                                }
                                rv.scrollBy(totalW.toInt(), 0)
                                // Because apply is inline, this return leaves scrollToSelect
                                // itself and skips the fallback below.
                                return
                            }
                        }
                    }
                    rv.scrollToPosition(position)
                }

                // Width is the text width plus the text padding on both sides plus the layout
                // padding on both sides.
                private fun measureText(c: ClickPosition): Float {
                    return getText(c).let { str ->
                        textPaint.measureText(str) + (text_left_and_right_p * 2) + (layout_p * 2)
                    }
                }

                private fun getText(data: ClickPosition): String {
                    return context.getString(
                        when (data) {
                            ClickPosition.NearlyOneWeek -> R.string.sm_gift_record_nearly_one_week
                            ClickPosition.NearlyTwoWeek -> R.string.sm_gift_record_nearly_two_week
                            ClickPosition.NearlyOneMonth -> R.string.sm_gift_record_nearly_month
                        }
                    )
                }

                // Answers false for every list, whatever its size.
                override fun isShowBtnVisible(dataList: List<ClickPosition>): Boolean {
                    return false
                }
            }
        )

        // List order must match the page indices used in changeTab: 0, 1, 2.
        val menuLabels = listOf(
            ClickPosition.NearlyOneWeek,
            ClickPosition.NearlyTwoWeek,
            ClickPosition.NearlyOneMonth
        )

        sliderHelper.updateDataList(menuLabels)

    }

    /**
     * Setting currentItem can fire onPageSelected in initViewPager, which calls back here with the
     * same tab. That call sets the same item again, so updateSelect may run twice for one change.
     */
    private fun changeTab(clickPosition: ClickPosition) {
        when (clickPosition) {
            ClickPosition.NearlyOneWeek -> {
                swipeViewPager.currentItem = 0
            }
            ClickPosition.NearlyTwoWeek -> {
                swipeViewPager.currentItem = 1
            }
            ClickPosition.NearlyOneMonth -> {
                swipeViewPager.currentItem = 2
            }
        }
        selectType = clickPosition
        sliderHelper.updateSelect(clickPosition)
    }

    /**
     * offscreenPageLimit equal to the page count keeps every page alive instead of recreating it
     * on swipe.
     */
    fun initViewPager(viewList: List<View>) {
        swipeViewPager.offscreenPageLimit = viewList.size
        swipeViewPager.adapter = SwipeViewPagerAdapter(viewList)
        swipeViewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int
            ) {
            }

            // Maps the settled page back to its tab; the else branch covers index 2 and any higher
            // index.
            override fun onPageSelected(position: Int) {
                when (position) {
                    0 -> {
                        changeTab(ClickPosition.NearlyOneWeek)
                    }

                    1 -> {
                        changeTab(ClickPosition.NearlyTwoWeek)
                    }

                    else -> {
                        changeTab(ClickPosition.NearlyOneMonth)
                    }
                }

            }

            override fun onPageScrollStateChanged(state: Int) {
                // When scrolling settles, passes the current index to the SwipeViewPagerAdapter
                // set above.
                if (state == ViewPager.SCROLL_STATE_IDLE) {
                    (swipeViewPager.adapter as SwipeViewPagerAdapter).onIDLE(swipeViewPager.currentItem)
                }
            }

        })
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Pages are built in tab order; each int argument is passed to GiftRecordContentView as it
        // stands.
        val viewList: List<View> =
            listOf(
                GiftRecordContentView(context, 2),
                GiftRecordContentView(context, 3),
                GiftRecordContentView(context, 4)
            )
        initViewPager(viewList)
        // Posted to the pager's queue, so selecting the first tab runs after this attach call has
        // returned.
        swipeViewPager.post {
            changeTab(ClickPosition.NearlyOneWeek)
        }
    }

    /**
     * Data changes need no work here.
     */
    override fun onDataChange() {
    }

    /**
     * Only the page currently shown is told, and only if it implements ViewDataChange; the other
     * pages get nothing. The same rule applies to maintain and maintainOver below.
     */
    override fun reconnect(fromCloseAll: Boolean) {
        (swipeViewPager.currentItemView as? ViewDataChange)?.reconnect(fromCloseAll)
    }

    override fun maintain() {
        (swipeViewPager.currentItemView as? ViewDataChange)?.maintain()
    }

    override fun maintainOver() {
        (swipeViewPager.currentItemView as? ViewDataChange)?.maintainOver()
    }

    /**
     * Declaration order matches the tab list and the pager indices 0 to 2.
     */
    enum class ClickPosition {
        NearlyOneWeek, NearlyTwoWeek, NearlyOneMonth
    }

    /**
     * The root layout is the item view; tv is kept so bind code can set text and the selected
     * state without a lookup.
     */
    class ViewHolder(val tv: TextView, val layout: ConstraintLayout) : RecyclerView.ViewHolder(
        layout
    )
}
