/*
 * Shows a ranking screen: a top bar with a back arrow and a slider of rank tabs, above a swipeable
 * pager of RankContentView pages, and keeps the selected tab and the visible page in step. Tab
 * clicks and page swipes both go through changeRankType, which moves the pager and then updates
 * the slider selection through changePageViewOnly. Callers configure the view with setTag before
 * it is attached, because onAttachedToWindow reads the stored values to build the pages. A
 * RankType tag picks the opening page, and an Int tag switches to a single live-room page with the
 * slider hidden. Background touches, data changes and connection events are forwarded to the
 * current page, either through the pager's adapter or through the page itself.
 */
package net.ku.sm.activity.view.rank

import android.annotation.SuppressLint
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
import net.ku.sm.activity.LiveActivity
import net.ku.sm.activity.SwipeViewPagerAdapter
import net.ku.sm.activity.TouchBgContract
import net.ku.sm.activity.ViewContract
import net.ku.sm.ui.SwipeViewPager
import net.ku.sm.ui.slider.SliderHelper
import net.ku.sm.ui.slider.SliderListener
import net.ku.sm.ui.slider.SmSliderView
import net.ku.sm.util.ViewDataChange
import net.ku.sm.util.extensions.addTouchAlphaEffect
import net.ku.sm.util.style.SMMainMenuDynamicStyle

/**
 * The only constructor takes a Context, so Android cannot inflate this view from XML, which needs
 * a (Context, AttributeSet) constructor.
 */
@SuppressLint("ViewConstructor")
class RankView(
    context: Context
) : ConstraintLayout(context), ViewDataChange, TouchBgContract {

    /**
     * Popularity and Donate are the slider tabs and the pages of the normal mode. BeautyDonate is
     * used only for the single live-room page. All is never placed in the slider or the pager
     * here.
     */
    enum class RankType(val type: Int) {
        All(4),
        Popularity(5),
        Donate(6),

        /** current live tag => type = 6 */
        BeautyDonate(6)
    }

    /**
     * The tab cell. The centered tv sits inside layout, which is the RecyclerView item view;
     * onBindViewHolder sets its min width and click listener.
     */
    class ViewHolder(
        val tv: TextView,
        val layout: ConstraintLayout
    ) : RecyclerView.ViewHolder(layout)

    /**
     * Written only in changeRankType, just before its when block reads it.
     */
    private var currentType: RankType? = null
    /**
     * Last tab marked selected, set by changePageViewOnly and again whenever a selected tab is
     * bound.
     */
    private var selectType: RankType? = null

    /**
     * 0 means the view is not tied to a live room. setTag(Int) sets it, and onAttachedToWindow
     * chooses between two pages and one page on whether it is still 0.
     */
    private var liveId = 0
    private var firstClickType = RankType.Popularity        //進入live時，預設的資料榜

    /**
     * Assigned in initRankTopBar during init, so it is set for every call made after construction.
     */
    private lateinit var sliderHelper: SliderHelper<RankType, ViewHolder>
    private val smMainMenuStyle = SMMainMenuDynamicStyle<TextView>(context)

    private val topSlider: SmSliderView by findView(R.id.sm_top_slider)

    //embed views
    private val swipeViewPager: SwipeViewPager by findView(R.id.swipeViewPager)
    private val imgArrowBg: AppCompatImageView by findView(R.id.sm_img_arrow_bg)
    private val imgArrow: AppCompatImageView by findView(R.id.sm_img_arrow)

    /**
     * Stays null when the context does not implement ViewContract, and then the back arrow does
     * nothing.
     */
    private var viewListener: ViewContract? = null

    init {
        if (context is ViewContract) {
            viewListener = context
        }

        // Inflation has to come before initRankTopBar, which uses the slider and arrow views from
        // sm_rank_layout.
        LayoutInflater.from(context).inflate(R.layout.sm_rank_layout, this)

        setBackgroundColor(
            ContextCompat.getColor(context, R.color.sm_color_tone_first_background)
        )

        initRankTopBar()
    }

    //<editor-fold desc="UI Relate" defaultstate="collapsed">
    private fun initRankTopBar() {
        imgArrowBg.addTouchAlphaEffect(imgArrow)
        imgArrowBg.setOnClickListener {
            viewListener?.onBack()
        }

        // The navigation bar height is reused as the side button size, the tab row height, and the
        // margin taken twice off the screen width in maxW.
        val size = resources.getDimensionPixelSize(R.dimen.sm_main_navigation_bar_height)
        topSlider.setBtnVisibleSize(size, size)
        sliderHelper = SliderHelper(
            topSlider,
            object : SliderListener<RankType, ViewHolder> {

                // Answers false for any list, whatever tabs it holds.
                override fun isShowBtnVisible(dataList: List<RankType>): Boolean {
                    return false
                }

                override fun setBtnVisibleTouchEvent(img: ToggleButton, bg: View) {
                    bg.addTouchAlphaEffect(listOf(bg, img))
                }

                // Builds the tab as a centered TextView inside a ConstraintLayout wrapper. The
                // wrapper carries the width and height, and the TextView only pads and styles the
                // label.
                override fun onCreateViewHolder(parent: ViewGroup): ViewHolder {
                    val tv = TextView(parent.context)
                    tv.layoutParams = LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT
                    ).apply {
                        startToStart = LayoutParams.PARENT_ID
                        endToEnd = LayoutParams.PARENT_ID
                        topToTop = LayoutParams.PARENT_ID
                        bottomToBottom = LayoutParams.PARENT_ID
                    }
                    tv.setBackgroundColor(ContextCompat.getColor(tv.context, R.color.sm_color_white))
                    tv.gravity = Gravity.CENTER
                    tv.setPadding(text_left_and_right_p, text_top_and_bottom_p, text_left_and_right_p, text_top_and_bottom_p)
                    tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, ts)
                    tv.setTextColor(ContextCompat.getColor(tv.context, R.color.sm_color_tone_first_foreground))

                    val layout = ConstraintLayout(parent.context)
                    // RecyclerView.LayoutParams are needed because the wrapper, not the TextView,
                    // is the item view. Its height matches the bar height.
                    layout.layoutParams = RecyclerView.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        size
                    )
                    layout.addView(tv)
                    return ViewHolder(tv, layout)
                }

                override fun onBindViewHolder(
                    vh: ViewHolder,
                    data: RankType,
                    isSelect: Boolean
                ) {
                    if (isSelect) {
                        selectType = data
                    }

                    Paint().textSize = ts
                    // When the slider can expand, each tab is as wide as its measured label.
                    // Otherwise the tabs share maxW evenly: with maxW 792 and two tabs, each min
                    // width is 396.
                    vh.layout.minWidth = (
                            if (sliderHelper.canExpand()) {
                                measureText(data)
                            } else {
                                maxW / sliderHelper.dataList.size.toFloat()
                            }
                            ).toInt()

                    vh.tv.apply {
                        text = getText(data)
                        this.isSelected = isSelect
                        isClickable = false
                        smMainMenuStyle.setViewByType(vh.tv, getMenuStyle(data), vh.layout)
                    }

                    // The visible page's range is reset before switching, and the cast requires
                    // that page to be a RankContentView.
                    vh.layout.setOnClickListener {
                        (swipeViewPager.currentItemView as RankContentView).resetCurrentRange()
                        changeRankType(data)
                    }
                }

                // Scrolls so the target tab's left edge reaches the list's start. It begins from
                // the first visible item's x offset and adds or subtracts the measured widths of
                // the tabs in between. For example, first = 0 at x = -20 with position 1 gives
                // scrollBy(-20 + measureText(dataList[0])).
                override fun scrollToSelect(
                    rv: RecyclerView,
                    dataList: List<RankType>,
                    position: Int
                ) {
                    //auto scroll to click type
                    rv.stopScroll()

                    val lm = (rv.layoutManager) as? LinearLayoutManager
                    lm?.let {
                        var first = lm.findFirstVisibleItemPosition()
                        // findFirstVisibleItemPosition returns -1 when no item is laid out, so the
                        // distance cannot be computed.
                        if (first > -1) {
                            var distance = rv
                                .findViewHolderForAdapterPosition(first)
                                ?.itemView
                                ?.x ?: 0f
                            var last = position
                            when {
                                first > last -> {
                                    // left scroll to right
                                    (last until first).forEach {
                                        distance -= measureText(dataList[it])
                                    }
                                }

                                first < last -> {
                                    // right scroll to left
                                    (first until last).forEach {
                                        distance += measureText(dataList[it])
                                    }
                                }
                            }
                            // A positive distance moves the content left, and a negative one moves
                            // it right.
                            rv.scrollBy(distance.toInt(), 0)
                        } else {
                            // no visible item, jump directly
                            rv.scrollToPosition(position)
                        }
                    } ?: rv.scrollToPosition(position)
                }

                // region string tool
                private val maxW: Int
                private val text_left_and_right_p: Int
                private val text_top_and_bottom_p: Int
                private val layout_p: Int
                private val ts: Float
                private val textPaint: TextPaint

                init {
                    // The width left for tabs once both side buttons are removed. For example,
                    // 1080 px wide with a 144 px bar gives 792.
                    maxW = resources.displayMetrics.widthPixels - size * 2
                    text_left_and_right_p = resources
                        .getDimensionPixelSize(R.dimen.sm_main_navigation_bar_tab_text_left_and_right_padding)
                    text_top_and_bottom_p = resources
                        .getDimensionPixelSize(R.dimen.sm_main_navigation_bar_tab_text_top_and_bottom_padding)
                    layout_p = resources
                        .getDimensionPixelSize(R.dimen.sm_main_navigation_bar_tab_layout_padding)
                    ts = resources.getDimension(R.dimen.sm_main_navigation_bar_tab_text_size)
                    textPaint = TextPaint()
                    textPaint.textSize = ts
                }

                // Estimates the tab width as label width plus horizontal text padding on both
                // sides plus layout padding on both sides. scrollToSelect and the expandable width
                // mode depend on this estimate.
                private fun measureText(c: RankType): Float {
                    return textPaint.measureText(getText(c)) +
                            text_left_and_right_p * 2 + layout_p * 2
                }

                private fun getMenuStyle(data: RankType): SMMainMenuDynamicStyle.EType {
                    return when (data) {
                        RankType.All -> SMMainMenuDynamicStyle.EType.FirstStyle
                        RankType.Popularity -> SMMainMenuDynamicStyle.EType.FirstStyle
                        RankType.Donate -> SMMainMenuDynamicStyle.EType.SecondStyle
                        RankType.BeautyDonate -> SMMainMenuDynamicStyle.EType.FirstStyle
                    }
                }

                // All and BeautyDonate exit through the return inside the when, so getString is
                // never called for them and the label is empty.
                private fun getText(data: RankType): String {
                    return context.getString(
                        when (data) {
                            RankType.Popularity -> R.string.sm_rank_type_beauty
                            RankType.Donate -> R.string.sm_rank_type_donate
                            RankType.All, RankType.BeautyDonate -> return ""
                        }
                    )
                }
                // endregion
            }
        )

        // The order here matches the pager: Popularity is page 0 and Donate is page 1.
        val rankTypes: List<RankType> = listOf(RankType.Popularity, RankType.Donate)

        sliderHelper.updateDataList(rankTypes)
    }

    private fun initViewPager(viewList: List<View>) {
        // Setting the limit to the page count keeps every page alive while the user swipes.
        swipeViewPager.offscreenPageLimit = viewList.size
        swipeViewPager.adapter = SwipeViewPagerAdapter(viewList)
        swipeViewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int
            ) {
            }

            // Maps the page index back to a tab so that swiping also moves the slider selection.
            // Any index other than 1 counts as Popularity.
            override fun onPageSelected(position: Int) {
                val rankType = when (position) {
                    0 -> RankType.Popularity
                    1 -> RankType.Donate
                    else -> RankType.Popularity
                }
                changeRankType(rankType)
            }

            // Dragging and idle states are passed to the adapter along with the page index that is
            // current at that moment. Settling is ignored.
            override fun onPageScrollStateChanged(state: Int) {
                when (state) {
                    ViewPager.SCROLL_STATE_DRAGGING -> {
                        (swipeViewPager.adapter as SwipeViewPagerAdapter)
                            .startDragging(swipeViewPager.currentItem)
                    }
                    ViewPager.SCROLL_STATE_IDLE -> {
                        (swipeViewPager.adapter as SwipeViewPagerAdapter)
                            .onIDLE(swipeViewPager.currentItem)
                    }
                }
            }
        })
    }

    /**
     * Moves the pager and the slider selection to [rankType].
     * */
    private fun changeRankType(rankType: RankType) {
        // only react while the rank view is the current view
        if ((context as LiveActivity).getCurrentView() !is RankView) {
            // The cast also requires the context to be a LiveActivity.
            return
        }

        // This is stored first so the shared branch can tell the two types apart. BeautyDonate
        // goes to page 0, the only page in live-room mode, and Donate goes to page 1.
        currentType = rankType
        when (rankType) {
            RankType.All -> {
            }
            RankType.Popularity -> {
                swipeViewPager.currentItem = 0
            }
            RankType.Donate , RankType.BeautyDonate -> {
                if (currentType == RankType.BeautyDonate) {
                    swipeViewPager.currentItem = 0
                } else {
                    swipeViewPager.currentItem = 1
                }
            }
        }

        // Runs for every type, All included, even though All leaves the pager where it is.
        changePageViewOnly(rankType)
    }

    /**
     * Updates only the slider selection and leaves the pager where it is. changeRankType calls it
     * after moving the pager.
     */
    fun changePageViewOnly(clickPosition: RankType) {
        selectType = clickPosition
        sliderHelper.updateSelect(clickPosition)
    }
    //</editor-fold>

    //<editor-fold desc="lifecycle related" defaultstate="collapsed">
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // A liveId set by an earlier setTag(Int) decides the mode, so the tag has to be set before
        // the view is attached.
        if(liveId == 0) {
            val list = listOf<View>(
                RankContentView(context, RankType.Popularity),
                RankContentView(context, RankType.Donate)
            )
            initViewPager(list)

            // Posted, so the page change runs after this attach pass with the adapter already in
            // place. firstClickType can only be Popularity or Donate, because setTag filters out
            // the other types.
            swipeViewPager.post {
                when (firstClickType) {
                    RankType.Popularity -> {
                        swipeViewPager.currentItem = 0
                    }
                    RankType.Donate -> {
                        swipeViewPager.currentItem = 1
                    }
                    else -> {
                    }
                }
            }
        } else {
            initViewPager(
                listOf(
                    RankContentView(
                        context,
                        RankType.BeautyDonate,
                        liveId
                    )
                )
            )
            // Repeats the BeautyDonate selection from setTag(Int) now that the single-page adapter
            // exists.
            swipeViewPager.post {
                changeRankType(RankType.BeautyDonate)
            }
        }
    }
    //</editor-fold>

    //<editor-fold desc="background touch back to hall" defaultstate="collapsed">
    override fun touchDownOnBackground(x: Float, y: Float) {
        // forward to the current page
        (swipeViewPager.adapter as SwipeViewPagerAdapter)
            .touchDownOnBackground(swipeViewPager.currentItem, x, y)
    }

    /**
     * Both background callbacks assume initViewPager has already installed a
     * SwipeViewPagerAdapter. Before the view is attached the adapter is null, and the cast throws.
     */
    override fun clickOnBackground(x: Float, y: Float) {
        // forward to the current page
        (swipeViewPager.adapter as SwipeViewPagerAdapter)
            .clickOnBackgroundAtPosition(swipeViewPager.currentItem, x, y)
    }
    //</editor-fold>

    //<editor-fold desc="implement" defaultstate="collapsed">
    override fun setTag(tag: Any?) {
        super.setTag(tag)
        // RankType and Int tags configure the view. Tags of any other type are only stored by
        // super.setTag.
        when (tag) {
            is RankType -> {
                when (tag) {
                    // Only the two slider types can become the opening page. All and BeautyDonate
                    // are ignored here.
                    RankType.Popularity, RankType.Donate -> {
                        firstClickType = tag
                    }
                    else -> {
                    }
                }
            }
            is Int -> {
                // An Int tag is taken as a live id: it hides the slider and selects the live-room
                // type straight away. The page is rebuilt on attach.
                liveId = tag
                topSlider.visibility = View.GONE
                changeRankType(RankType.BeautyDonate)
            }
        }
    }

    /**
     * May be called off the main thread, so the adapter update is posted through the activity's
     * runOnUiThread. This also requires the context to be a LiveActivity.
     */
    override fun onDataChange() {
        (context as LiveActivity).runOnUiThread {
            (swipeViewPager.adapter as SwipeViewPagerAdapter).updatePosition(swipeViewPager.currentItem)
        }
    }

    /**
     * Uses a safe cast, so when the current page does not implement ViewDataChange the call is
     * silently dropped.
     */
    override fun reconnect(fromCloseAll: Boolean) {
        (swipeViewPager.currentItemView as? ViewDataChange)?.reconnect(fromCloseAll)
    }

    /**
     * maintain and maintainOver forward in the same way, only to the visible page. Pages kept
     * offscreen do not receive them.
     */
    override fun maintain() {
        (swipeViewPager.currentItemView as? ViewDataChange)?.maintain()
    }

    override fun maintainOver() {
        (swipeViewPager.currentItemView as? ViewDataChange)?.maintainOver()
    }
    //</editor-fold>
}
