/*
 * Shows a watch-history screen: a horizontal tab bar of three categories sits above a swipeable
 * pager with one content page per category, and the two stay in step in both directions. A tab
 * click and a page swipe both end in changeListView. It moves the pager, marks the tab as selected
 * in the slider helper and stores the tab's ordinal in SmCache under "WatchHistoryIndex", so the
 * same tab comes back on construction, on attach and on data change. The pager's pages are built
 * only when the view is attached to a window, and reconnect and maintenance calls go to whichever
 * page is showing.
 */
package net.ku.sm.activity.view

import android.content.Context
import android.graphics.Paint
import android.text.TextPaint
import android.util.AttributeSet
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
import net.ku.sm.data.SmCache
import net.ku.sm.ui.SwipeViewPager
import net.ku.sm.ui.slider.SliderHelper
import net.ku.sm.ui.slider.SliderListener
import net.ku.sm.ui.slider.SmSliderView
import net.ku.sm.util.ViewDataChange
import net.ku.sm.util.extensions.addTouchAlphaEffect
import net.ku.sm.util.style.SMMainMenuDynamicStyle

/**
 * Implements ViewDataChange so the host can push data and connection events; each event either
 * reapplies the cached tab or is passed to the current page.
 */
class WatchHistoryView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : ConstraintLayout(context, attrs, defStyleAttr), ViewDataChange {
    /**
     * Enum order matters: ordinals 0, 1 and 2 are stored in the cache and must match the pager
     * page indexes used in changeListView and onPageSelected.
     */
    enum class ClickPosition {
        BeautyHistory, SportHistory, ShowHistory
    }

    /**
     * Holds the tab's label and the wrapping layout that takes clicks and the computed minimum
     * width.
     */
    class ViewHolder(val tv: TextView, val layout: ConstraintLayout) : RecyclerView.ViewHolder(layout)
    private val smMainMenuStyle: SMMainMenuDynamicStyle<TextView> = SMMainMenuDynamicStyle(context)
    private val topSlider by R.id.sm_top_slider.findView<SmSliderView>()
    private val swipeViewPager by R.id.swipeViewPager.findView<SwipeViewPager>()

    /**
     * The last tab selected, written both when the slider binds a selected row and by
     * changeListView.
     */
    private var selectType: ClickPosition? = null
    private lateinit var sliderHelper: SliderHelper<ClickPosition, ViewHolder>
    private val imgArrowBg by R.id.imgArrowBg.findView<AppCompatImageView>()
    private val imgArrow by R.id.imgArrow.findView<AppCompatImageView>()

    /**
     * The cast is not a safe cast, so building this view from a context that does not implement
     * ViewContract throws; the back arrow reports through this listener.
     */
    var viewListener: ViewContract? = context as ViewContract

    init {
        LayoutInflater.from(context).inflate(R.layout.sm_layout_watch_history, this)
        // Runs after the inflate because the slider and arrow views it sets up come from that
        // layout.
        initSelectBar()
    }

    private fun initSelectBar() {
        imgArrowBg.addTouchAlphaEffect(imgArrow)
        imgArrowBg.setOnClickListener { viewListener?.onBack() }

        val size = context.resources.getDimensionPixelSize(R.dimen.sm_main_navigation_bar_height)
        // Gives the slider's side buttons a square of the navigation bar height; the same value is
        // reused below for row height and for the width left to the tabs.
        topSlider.setBtnVisibleSize(size, size)

        sliderHelper = SliderHelper(topSlider, object : SliderListener<ClickPosition, ViewHolder> {
            // Screen width minus the two side buttons; for example, 1080 px with 120 px buttons
            // leaves 840 px to share among the tabs.
            private val maxW = context.resources.displayMetrics.widthPixels - size * 2
            private val text_left_and_right_p = context.resources.getDimensionPixelSize(R.dimen.sm_main_navigation_bar_tab_text_left_and_right_padding)
            private val text_top_and_bottom_p = context.resources.getDimensionPixelSize(R.dimen.sm_main_navigation_bar_tab_text_top_and_bottom_padding)
            private val layout_p = context.resources.getDimensionPixelSize(R.dimen.sm_main_navigation_bar_tab_layout_padding)
            private val ts = context.resources.getDimension(R.dimen.sm_main_navigation_bar_tab_text_size)
            private val textPaint = TextPaint().apply { textSize = ts }

            override fun onBindViewHolder(vh: ViewHolder, data: ClickPosition, isSelect: Boolean) {
                if (isSelect)
                    selectType = data

                vh.layout.apply {
                    Paint().textSize = ts
                    // When the helper reports it can expand, each tab is as wide as its measured
                    // text plus paddings; otherwise the free width is split evenly, so the 840 px
                    // example gives three tabs 280 px each.
                    minWidth = if (sliderHelper.canExpand()) {
                        measureText(data).toInt()
                    } else {
                        maxW / sliderHelper.dataList.size
                    }
                }

                vh.tv.apply {
                    text = getText(data)
                    isSelected = isSelect

                    isClickable = false
                    smMainMenuStyle.setViewByType(this, getMenuStyle(data), vh.layout)
                }
                // The row takes the clicks, not the label, because the label is made non-clickable
                // just above.
                vh.layout.setOnClickListener {
                    changeListView(data)
                }
            }

            // Beauty uses the first style, and the other two tabs share the second.
            private fun getMenuStyle(data: ClickPosition): SMMainMenuDynamicStyle.EType {
                return when (data) {
                    ClickPosition.BeautyHistory -> SMMainMenuDynamicStyle.EType.FirstStyle
                    ClickPosition.SportHistory -> SMMainMenuDynamicStyle.EType.SecondStyle
                    ClickPosition.ShowHistory -> SMMainMenuDynamicStyle.EType.SecondStyle
                }
            }

            override fun onCreateViewHolder(parent: ViewGroup): ViewHolder {
                val tv = TextView(parent.context)
                tv.apply {
                    // Constraints to all four parent edges center the label inside its row.
                    layoutParams = ConstraintLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT).apply {
                        startToStart = ConstraintLayout.LayoutParams.PARENT_ID
                        endToEnd = ConstraintLayout.LayoutParams.PARENT_ID
                        topToTop = ConstraintLayout.LayoutParams.PARENT_ID
                        bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID
                    }
                    setBackgroundColor(ContextCompat.getColor(context, R.color.sm_color_white))
                    gravity = Gravity.CENTER
                    setPadding(text_left_and_right_p, text_top_and_bottom_p, text_left_and_right_p, text_top_and_bottom_p)
                    setTextSize(TypedValue.COMPLEX_UNIT_PX, ts)
                    setTextColor(ContextCompat.getColor(context, R.color.sm_color_tone_first_foreground))
                }

                val layout = ConstraintLayout(parent.context)
                // Rows wrap their width and take the navigation bar height; the width floor is set
                // later through minWidth at bind time.
                layout.layoutParams = RecyclerView.LayoutParams(LayoutParams.WRAP_CONTENT, size)
                layout.addView(tv)
                return ViewHolder(tv, layout)
            }

            override fun setBtnVisibleTouchEvent(img: ToggleButton, bg: View) {
                bg.addTouchAlphaEffect(listOf(bg, img))
            }

            override fun scrollToSelect(rv: RecyclerView, dataList: List<ClickPosition>, position: Int) {
                // Stopping any fling first keeps the first visible position steady while the
                // offset is worked out.
                rv.stopScroll()

                (rv.layoutManager as? LinearLayoutManager)?.apply {
                    findFirstVisibleItemPosition().apply {
                        if (this > -1) {
                            // Starts from the first visible item's x, which is zero or negative
                            // when that item is partly scrolled off, then adds or subtracts the
                            // measured widths of the tabs between it and the target. For example,
                            // first visible 0 at x -30 and target 2 gives -30 + width(0) +
                            // width(1), which brings tab 2 to the left edge.
                            var moveX = rv.findViewHolderForAdapterPosition(this)?.itemView?.x ?: (0.0f)
                            if (this > position) {
                                for (i in position until this) moveX -= measureText(dataList[i])
                            } else if (this < position) {
                                for (i in this until position) moveX += measureText(dataList[i])
                            }

                            rv.scrollBy(moveX.toInt(), 0)
                            // Returns from scrollToSelect itself because apply is inline, so the
                            // fallback below runs only when there is no LinearLayoutManager or no
                            // visible item.
                            return
                        }
                    }
                }

                rv.scrollToPosition(position)
            }

            private fun measureText(c: ClickPosition) : Float {
                // Width estimate for one tab: text width at the tab text size, plus padding on
                // both sides of the label and of the layout.
                return textPaint.measureText(getText(c)) + (text_left_and_right_p * 2) + (layout_p * 2)
            }

            private fun getText(data: ClickPosition) : String {
                return context.getString(
                    when (data) {
                        ClickPosition.BeautyHistory -> R.string.sm_main_title_beauty
                        ClickPosition.SportHistory -> R.string.sm_main_title_sport
                        ClickPosition.ShowHistory -> R.string.sm_main_title_show
                    }
                )
            }

            // The slider's side buttons are never shown here.
            override fun isShowBtnVisible(dataList: List<ClickPosition>): Boolean = false
        })

        // The list order sets the tab order, which matches the enum and pager order.
        sliderHelper.updateDataList(listOf(ClickPosition.BeautyHistory, ClickPosition.SportHistory, ClickPosition.ShowHistory))
        // A missing or unexpected cached value falls back to the first tab.
        when (SmCache.get("WatchHistoryIndex").obj as Int?) {
            1 -> changeListView(ClickPosition.SportHistory)
            2 -> changeListView(ClickPosition.ShowHistory)
            else -> changeListView(ClickPosition.BeautyHistory)
        }
    }

    private fun changeListView(clickPosition: ClickPosition) {
        when (clickPosition) {
            // ViewPager ignores the new item while it has no adapter, as during the call from
            // initSelectBar, so onAttachedToWindow selects again once pages exist.
            ClickPosition.BeautyHistory -> swipeViewPager.currentItem = 0
            ClickPosition.SportHistory -> swipeViewPager.currentItem = 1
            ClickPosition.ShowHistory -> swipeViewPager.currentItem = 2
        }

        selectType = clickPosition
        // Setting the page triggers onPageSelected, which calls back here with the same tab; that
        // second pass sets an unchanged page, which ViewPager does not report again, so the round
        // trip stops there.
        sliderHelper.updateSelect(clickPosition)
        // Stores the ordinal; every cache reader maps it back with 1 as Sport, 2 as Show and
        // anything else as Beauty.
        SmCache.put("WatchHistoryIndex", clickPosition.ordinal)
    }

    private fun initViewPager(viewList: List<View>) {
        swipeViewPager.apply {
            // A limit equal to the page count keeps all three content views alive while swiping
            // between them.
            offscreenPageLimit = viewList.size
            adapter = SwipeViewPagerAdapter(viewList)
            addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
                override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

                }

                // Any index from 2 upward maps to Show.
                override fun onPageSelected(position: Int) {
                    when (position) {
                        0 -> changeListView(ClickPosition.BeautyHistory)
                        1 -> changeListView(ClickPosition.SportHistory)
                        else -> changeListView(ClickPosition.ShowHistory)
                    }
                }

                override fun onPageScrollStateChanged(state: Int) {
                    // The adapter is told which page is current only when scrolling settles.
                    if (state == ViewPager.SCROLL_STATE_IDLE) {
                        (adapter as SwipeViewPagerAdapter).onIDLE(currentItem)
                    }
                }
            })
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // The three pages are built in Beauty, Sport, Show order to match page indexes 0 to 2; the
        // numbers passed to each content view are used as given.
        initViewPager(listOf<WatchHistoryContentView>(
            net.ku.sm.activity.view.WatchHistoryContentView(context, 3),
            net.ku.sm.activity.view.WatchHistoryContentView(context, 1),
            net.ku.sm.activity.view.WatchHistoryContentView(context, 2)
        ))
        // Reapplies the cached tab now that the pager has an adapter.
        when (SmCache.get("WatchHistoryIndex").obj as Int?) {
            1 -> changeListView(ClickPosition.SportHistory)
            2 -> changeListView(ClickPosition.ShowHistory)
            else -> changeListView(ClickPosition.BeautyHistory)
        }
    }

    /**
     * Restores the cached tab rather than rebuilding pages.
     */
    override fun onDataChange() {
        when (SmCache.get("WatchHistoryIndex").obj as Int?) {
            1 -> changeListView(ClickPosition.SportHistory)
            2 -> changeListView(ClickPosition.ShowHistory)
            else -> changeListView(ClickPosition.BeautyHistory)
        }
    }

    /**
     * Passes the call only to the page on screen, and only if it implements ViewDataChange;
     * otherwise nothing happens.
     */
    override fun reconnect(fromCloseAll: Boolean) {
        (swipeViewPager.currentItemView as? ViewDataChange)?.reconnect(fromCloseAll)
    }

    /**
     * Same forwarding rule as reconnect.
     */
    override fun maintain() {
        (swipeViewPager.currentItemView as? ViewDataChange)?.maintain()
    }

    override fun maintainOver() {
        (swipeViewPager.currentItemView as? ViewDataChange)?.maintainOver()
    }
}
