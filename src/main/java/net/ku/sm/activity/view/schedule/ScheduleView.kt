/*
 * Shows a Beauty page and a Sport page in a swipe pager, under a top slider of tab labels, inside
 * the gift record layout. The slider and pager stay in step through changeTab: both a tab click
 * and a page swipe end there, which moves the pager and marks the slider's selection. The pages
 * are created in onAttachedToWindow, so the pager has no adapter until the view is attached. Data,
 * reconnect and maintenance callbacks go only to the page on screen.
 */
package net.ku.sm.activity.view.schedule

import android.content.Context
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
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import net.ku.ku.module.common.util.exts.findView
import net.ku.sm.R
import net.ku.sm.activity.SwipeViewPagerAdapter
import net.ku.sm.activity.ViewContract
import net.ku.sm.service.req.FirstSchMode
import net.ku.sm.ui.SwipeViewPager
import net.ku.sm.ui.slider.SliderHelper
import net.ku.sm.ui.slider.SliderListener
import net.ku.sm.ui.slider.SmSliderView
import net.ku.sm.util.ViewDataChange
import net.ku.sm.util.extensions.addTouchAlphaEffect
import net.ku.sm.util.style.SMMainMenuDynamicStyle

/**
 * The schedule screen: a tab each for the beauty and the sport schedules
 * (ScheduleContentView Beauty and Sport), on the same frame as the gift record screen.
 */
class ScheduleView(context: Context) : ConstraintLayout(context), ViewDataChange {

    private val swipeViewPager: SwipeViewPager by findView(R.id.swipeViewPager)
    private val topSlider: SmSliderView by findView(R.id.sm_top_slider)
    private val imgArrow: AppCompatImageView by findView(R.id.imgArrow)
    private val imgArrowBg: AppCompatImageView by findView(R.id.imgArrowBg)
    private val smMainMenuStyle = SMMainMenuDynamicStyle<TextView>(context)
    /**
     * The order gives page indexes: Beauty is page 0 and Sport page 1.
     */
    private val tabs = listOf(FirstSchMode.Beauty, FirstSchMode.Sport)
    private lateinit var sliderHelper: SliderHelper<Int, ViewHolder>
    /**
     * Null when the context is not a ViewContract; the back arrow then does nothing.
     */
    private val viewListener = context as? ViewContract

    init {
        LayoutInflater.from(context).inflate(R.layout.sm_main_gift_record_layout, this)
        imgArrowBg.addTouchAlphaEffect(imgArrow)
        imgArrowBg.setOnClickListener { viewListener?.onBack() }

        val navBarHeight = context.resources.getDimensionPixelSize(R.dimen.sm_main_navigation_bar_height)
        topSlider.setBtnVisibleSize(navBarHeight, navBarHeight)
        // The screen width left between two nav-bar-sized buttons is split evenly. For example, a
        // width of 1080 and a height of 144 give (1080 − 288) / 2 = 396 px per tab.
        val tabWidth = (context.resources.displayMetrics.widthPixels - navBarHeight * 2) / tabs.size
        val ts = context.resources.getDimension(R.dimen.sm_main_navigation_bar_tab_text_size)
        sliderHelper = SliderHelper(topSlider, object : SliderListener<Int, ViewHolder> {
            override fun onCreateViewHolder(parent: ViewGroup): ViewHolder {
                val tv = TextView(parent.context).apply {
                    // All four constraints centre the label in its cell.
                    layoutParams = LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT).apply {
                        startToStart = LayoutParams.PARENT_ID
                        endToEnd = LayoutParams.PARENT_ID
                        topToTop = LayoutParams.PARENT_ID
                        bottomToBottom = LayoutParams.PARENT_ID
                    }
                    gravity = Gravity.CENTER
                    setTextSize(TypedValue.COMPLEX_UNIT_PX, ts)
                    setTextColor(ContextCompat.getColor(context, R.color.sm_color_tone_first_foreground))
                }
                val layout = ConstraintLayout(parent.context).apply {
                    layoutParams = RecyclerView.LayoutParams(RecyclerView.LayoutParams.WRAP_CONTENT, navBarHeight)
                    addView(tv)
                }
                return ViewHolder(tv, layout)
            }

            override fun onBindViewHolder(vh: ViewHolder, data: Int, isSelect: Boolean) {
                // A minimum, so a label wider than its share still fits.
                vh.layout.minWidth = tabWidth
                vh.tv.apply {
                    // Any value other than Beauty is shown as Sport.
                    setText(if (data == FirstSchMode.Beauty) R.string.sm_main_title_beauty else R.string.sm_main_title_sport)
                    isSelected = isSelect
                    // Keeps the label from taking the tap, so the cell's click listener below gets
                    // it.
                    isClickable = false
                }
                smMainMenuStyle.setViewByType(vh.tv, SMMainMenuDynamicStyle.EType.SecondStyle, vh.layout)
                vh.layout.setOnClickListener { changeTab(data) }
            }

            // The slider's buttons are never shown for these tabs.
            override fun isShowBtnVisible(dataList: List<Int>) = false

            override fun setBtnVisibleTouchEvent(img: ToggleButton, bg: View) {
                bg.addTouchAlphaEffect(listOf(bg, img))
            }

            override fun scrollToSelect(rv: RecyclerView, dataList: List<Int>, position: Int) {
                rv.scrollToPosition(position)
            }
        })
        sliderHelper.updateDataList(tabs)
    }

    private fun changeTab(type: Int) {
        // indexOf maps the mode to its page; setting the page already shown does not fire
        // onPageSelected again.
        swipeViewPager.currentItem = tabs.indexOf(type)
        sliderHelper.updateSelect(type)
    }

    /** The pages are built on each attach, as the gift record screen does. */
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        val viewList: List<View> = tabs.map { ScheduleContentView(context, it) }
        // Equal to the page count, so both pages stay alive when swiping between them.
        swipeViewPager.offscreenPageLimit = viewList.size
        swipeViewPager.adapter = SwipeViewPagerAdapter(viewList)
        swipeViewPager.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageSelected(position: Int) {
                changeTab(tabs[position])
            }

            override fun onPageScrollStateChanged(state: Int) {
                // Tells the adapter which page the pager settled on once scrolling stops.
                if (state == ViewPager.SCROLL_STATE_IDLE) {
                    (swipeViewPager.adapter as SwipeViewPagerAdapter).onIDLE(swipeViewPager.currentItem)
                }
            }
        })
        // Posted so the Beauty tab is selected after the pager has laid out; each attach starts on
        // Beauty.
        swipeViewPager.post { changeTab(FirstSchMode.Beauty) }
    }

    /**
     * Passed on only when the visible page implements ViewDataChange, and otherwise dropped.
     */
    override fun onDataChange() {
        (swipeViewPager.currentItemView as? ViewDataChange)?.onDataChange()
    }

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
     * tv is the label that gets styled and selected, and layout is the item view that takes
     * clicks.
     */
    class ViewHolder(val tv: TextView, val layout: ConstraintLayout) : RecyclerView.ViewHolder(layout)
}
