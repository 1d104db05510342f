/*
 * Shows a five-tab bottom bar (live, like, rank, schedule, more) that forwards tab taps to an
 * OnItemClickListener. Each tap is gated by the state of the hosting LiveActivity, which must be
 * the view's context, because every handler casts it. The four content tabs share one selection,
 * kept by changeFooterSelect. The More tab's selection is set separately through updateMoreSelect.
 * At construction it inflates its layout, assigns same-size icons to all tabs, and splits the
 * display width among them.
 */
package net.ku.sm.ui

import android.content.Context
import android.graphics.Typeface
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import net.ku.ku.module.common.util.exts.findView
import net.ku.sm.R
import net.ku.sm.activity.LiveActivity
import net.ku.sm.activity.view.WatchHistoryView
import net.ku.sm.activity.view.beauty.BeautyPagerViewV2
import net.ku.sm.activity.view.giftRecord.GiftRecordView
import net.ku.sm.activity.view.privateBeautyRecord.PrivateBeautyRecord
import net.ku.sm.activity.view.sport.SportRoomView
import net.ku.sm.util.extensions.addTouchAlphaEffect
import net.ku.sm.util.extensions.setDrawable
import net.ku.sm.value.LiveTag

/**
 * Tab indices kept in currentPos. A tag that maps to no tab stores -1 instead.
 */
private const val MAIN_FOOTER_LIVE = 0

private const val MAIN_FOOTER_LIKE = 1

private const val MAIN_FOOTER_RANK = 2

private const val MAIN_FOOTER_SCHEDULE = 3

private const val MAIN_FOOTER_MORE = 4

class LiveMainFooterBar @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {

    private val footerLifeClick: View by findView(R.id.sm_footer_life_click)
    private val footerLife: TextView by findView(R.id.sm_footer_life)
    private val footerLikeClick: View by findView(R.id.sm_footer_like_click)
    private val footerLike: TextView by findView(R.id.sm_footer_like)
    private val footerRankClick: View by findView(R.id.sm_footer_rank_click)
    private val footerRank: TextView by findView(R.id.sm_footer_rank)
    private val footerScheduleClick: View by findView(R.id.sm_footer_schedule_click)
    private val footerSchedule: TextView by findView(R.id.sm_footer_schedule)
    private val footerMoreClick: View by findView(R.id.sm_footer_more_click)
    private val footerMore: TextView by findView(R.id.sm_footer_more)

    private var listener: OnItemClickListener? = null
    /**
     * Holds the last status passed to changeFooterSelect, or -1 when none applies.
     */
    private var currentPos = 0

    init {
        // Inflation must happen before the click setup below touches the findView-backed fields,
        // which are views from sm_layout_footer_bar.
        LayoutInflater.from(context).inflate(R.layout.sm_layout_footer_bar, this)

        footerLifeClick.addTouchAlphaEffect(footerLife)
        footerLifeClick.setOnClickListener {
            // If the More menu is showing, the action lock is released first. After that, the tab
            // is selected and the listener called only when checkCurrentView passes and the lock
            // is off. If the context is not a LiveActivity, this cast throws.
            if ((context as LiveActivity).isMoreShowing) context.setActionLock(false)
            if (checkCurrentView()) {
                val isActionLock = context.isActionLock
                if (!isActionLock) {
                    changeFooterSelect(MAIN_FOOTER_LIVE)
                    listener?.lifeClick()
                }
            }
        }
        footerLikeClick.addTouchAlphaEffect(footerLike)
        footerLikeClick.setOnClickListener {
            if ((context as LiveActivity).isMoreShowing) context.setActionLock(false)
            if (checkCurrentView()) {
                val isActionLock = context.isActionLock
                if (!isActionLock) {
                    changeFooterSelect(MAIN_FOOTER_LIKE)
                    listener?.likeClick()
                }
            }
        }
        footerRankClick.addTouchAlphaEffect(footerRank)
        footerRankClick.setOnClickListener {
            if ((context as LiveActivity).isMoreShowing) context.setActionLock(false)
            if (checkCurrentView()) {
                val isActionLock = context.isActionLock
                if (!isActionLock) {
                    changeFooterSelect(MAIN_FOOTER_RANK)
                    listener?.rankClick()
                }
            }
        }
        footerScheduleClick.addTouchAlphaEffect(footerSchedule)
        footerScheduleClick.setOnClickListener {
            if ((context as LiveActivity).isMoreShowing) context.setActionLock(false)
            if (checkCurrentView()) {
                val isActionLock = context.isActionLock
                if (!isActionLock) {
                    changeFooterSelect(MAIN_FOOTER_SCHEDULE)
                    listener?.scheduleClick()
                }
            }
        }
        footerMoreClick.addTouchAlphaEffect(footerMore)
        footerMoreClick.setOnClickListener {
            // More follows its own rule. It is allowed when no excluded screen is current, no
            // action lock is held and search is not showing, or at any time while More is already
            // showing. It marks only the More tab selected and leaves currentPos and the other
            // tabs unchanged.
            val allow = checkCurrentView() && (!(context as LiveActivity).isActionLock && !context.isSearchShowing)
            if (allow || (context as LiveActivity).isMoreShowing) {
                updateMoreSelect(true)
                listener?.moreClick(footerMoreClick)
            }
        }

        // Icons are set before widths are computed, although the width measurement uses only the
        // text and the icon size.
        changeFooterStatus()
        setItemWidth()
    }

    /**
     * Gives each tab a selector drawable of the same dimen size. setItemSelected toggles
     * isSelected on these same TextViews.
     */
    private fun changeFooterStatus() {
        val iconSize =
            context.resources.getDimensionPixelSize(R.dimen.sm_main_footer_bar_item_icon_size)
        footerLife.setDrawable(
            w = iconSize,
            h = iconSize,
            drawableResource = R.drawable.sm_btn_home_selector,
            direction = 1
        )
        footerLike.setDrawable(
            w = iconSize,
            h = iconSize,
            drawableResource = R.drawable.sm_btn_like_selector,
            direction = 1
        )
        footerRank.setDrawable(
            w = iconSize,
            h = iconSize,
            drawableResource = R.drawable.sm_btn_rank_selector,
            direction = 1
        )
        footerSchedule.setDrawable(
            w = iconSize,
            h = iconSize,
            drawableResource = R.drawable.sm_btn_schedule_selector,
            direction = 1
        )
        footerMore.setDrawable(
            w = iconSize,
            h = iconSize,
            drawableResource = R.drawable.sm_btn_more_selector,
            direction = 1
        )
    }

    /**
     * Widths come from the full display width, so the bar is assumed to span the screen. If every
     * tab's natural width fits a fifth of the screen, each tab gets exactly that fifth. Otherwise
     * the spare space is shared out, or the tabs are squeezed when even their natural widths
     * overflow.
     */
    private fun setItemWidth() {
        val iconSize =
            context.resources.getDimensionPixelSize(R.dimen.sm_main_footer_bar_item_icon_size)
        val measuredWidth = context.resources.displayMetrics.widthPixels * (100f / 100f)
        val parentWidth = measuredWidth.toInt()
        // Integer division, so up to 4 px of the width stays unassigned. For example, 1081 / 5
        // gives 216.
        val evaluateWidth: Int = parentWidth / 5

        // mutableMapOf keeps insertion order, so the tabs are handled left to right.
        val footerPairs: MutableMap<TextView, Int> = mutableMapOf()
        footerPairs[footerLife] = footerLife.getPreDrawWidth(iconSize)
        footerPairs[footerLike] = footerLike.getPreDrawWidth(iconSize)
        footerPairs[footerRank] = footerRank.getPreDrawWidth(iconSize)
        footerPairs[footerSchedule] = footerSchedule.getPreDrawWidth(iconSize)
        footerPairs[footerMore] = footerMore.getPreDrawWidth(iconSize)

        val overEvaluateWidths = footerPairs
            .filter { it.value > evaluateWidth }

        if (overEvaluateWidths.isEmpty()) {
            footerPairs.forEach { updateWidth(it.key, evaluateWidth) }
            return
        }
        var totalUsedWidth = 0
        footerPairs.forEach { totalUsedWidth += it.value }
        if (totalUsedWidth <= parentWidth) {
            // The leftover is split evenly on top of each natural width. With 1000 px and widths
            // 150, 150, 150, 150, 300, the 100 px remainder adds 20 to each, giving 170 for the
            // first four and 320 for the last.
            val allAveragePixel = (parentWidth - totalUsedWidth) / 5
            footerPairs.forEach { updateWidth(it.key, it.value + allAveragePixel) }
            return
        }

        // total pre draw width > parent width
        var averagePixel = parentWidth
        // Sorted ascending, each tab keeps its natural width while the pool stays above 0 after
        // subtracting it. With 1000 px and widths 100, 150, 200, 300, 400, the first four fit and
        // the pool falls to 250. Since the sort is ascending, once one tab fails, every later one
        // fails too.
        val optimalList = footerPairs.toList().sortedBy { it.second }
        var leastPairIndex: Int = 0
        optimalList.forEachIndexed { i, pair ->
            val leftPixel = averagePixel - pair.second
            if (leftPixel > 0) {
                leastPairIndex = i + 1
                averagePixel = leftPixel
                updateWidth(pair.first, pair.second)
            }
        }
        // Tabs that did not fit share the remaining pool. This list is never empty here, because
        // the total exceeds the parent width.
        var surplusPairs = optimalList.subList(leastPairIndex, optimalList.size)
        // Walks back over the fitted tabs. A tab joins the shared group while the group's per-tab
        // share is at most its width. In the example, 250/1 ≤ 300 brings in 300 and raises the
        // pool to 550. Then 550/2 = 275 > 200 stops the walk.
        for (i in (leastPairIndex - 1) downTo 0) {
            if (averagePixel / surplusPairs.size <= optimalList[i].second) {
                averagePixel += optimalList[i].second
                surplusPairs = optimalList.subList(i, optimalList.size)
            } else {
                break
            }
        }
        var surplusTotalWidth = 0
        surplusPairs.forEach {
            surplusTotalWidth += it.second
        }
        surplusPairs.forEach {
            // Shares the pool in proportion to natural width. Continuing the example, 300 and 400
            // out of 700 become 235 and 314, overwriting earlier widths. toInt truncates, so a few
            // px may go unused.
            val scale = it.second.toFloat() / surplusTotalWidth
            updateWidth(it.first, (scale * averagePixel).toInt())
        }
    }

    /**
     * Measures the current text with the view's own text size, padding excluded. The result is
     * never less than iconSize, so a tab is at least as wide as its icon.
     */
    private fun TextView.getPreDrawWidth(iconSize: Int): Int {
        paint.textSize = textSize
        val drawWidth = paint.measureText(text.toString())

        return if (drawWidth > iconSize) drawWidth.toInt() else iconSize
    }

    private fun updateWidth(textView: TextView, width: Int) {
        textView.run {
            val lp = layoutParams
            lp.width = width
            // Reassigning layoutParams makes the new width take effect on the next layout pass.
            layoutParams = lp
        }
    }

    private fun setTextColorE(textView: TextView, colorRes: Int) {
        textView.setTextColor(ContextCompat.getColor(textView.context, colorRes))
    }

    /**
     * Selection drives three things together: the isSelected state, the bold typeface, and the
     * tone or black text color.
     */
    private fun setItemSelected(textView: TextView, isSelected: Boolean) {
        textView.run {
            this.isSelected = isSelected
            typeface = if (isSelected) Typeface.DEFAULT_BOLD else Typeface.DEFAULT
            setTextColorE(this, if (isSelected) R.color.sm_color_tone_second else R.color.sm_color_black)
        }
    }

    /**
     * Clears the four content tabs, then selects the one matching status. A null status, or any
     * value without a branch, leaves none selected. More is never touched here.
     */
    private fun changeFooterSelect(status: Int?) {
        currentPos = status ?: -1
        setItemSelected(footerLife, false)
        setItemSelected(footerLike, false)
        setItemSelected(footerRank, false)
        setItemSelected(footerSchedule, false)
        when (status) {
            MAIN_FOOTER_LIVE -> setItemSelected(footerLife, true)
            MAIN_FOOTER_LIKE -> setItemSelected(footerLike, true)
            MAIN_FOOTER_RANK -> setItemSelected(footerRank, true)
            MAIN_FOOTER_SCHEDULE -> setItemSelected(footerSchedule, true)
        }
    }

    fun updateMoreSelect(isSelect: Boolean) {
        setItemSelected(footerMore, isSelect)
    }

    fun changeFooterSelectByLiveTag(@LiveTag tag: String) {
        // The sport, beauty and show tags all highlight the live tab. Any other tag clears the
        // selection.
        val status: Int? = when (tag) {
            "LIVE_INDEX_RANK" -> MAIN_FOOTER_RANK
            "LIVE_INDEX_LIKE" -> MAIN_FOOTER_LIKE
            "LIVE_INDEX_SCHEDULE" -> MAIN_FOOTER_SCHEDULE
            "LIVE_INDEX_SPORT" -> MAIN_FOOTER_LIVE
            "LIVE_INDEX_BEAUTY" -> MAIN_FOOTER_LIVE
            "LIVE_INDEX_SHOW" -> MAIN_FOOTER_LIVE
            else -> null
        }
        changeFooterSelect(status)
    }

    fun setItemClickListener(listener: OnItemClickListener) {
        this.listener = listener
    }

    /**
     * Returns false while the host's current view is any of these five screens. The tab handlers
     * then ignore taps.
     */
    fun checkCurrentView(): Boolean {
        val currentView = (context as LiveActivity).getCurrentView()
        return currentView !is BeautyPagerViewV2
                && currentView !is SportRoomView
                && currentView !is GiftRecordView
                && currentView !is WatchHistoryView
                && currentView !is PrivateBeautyRecord
    }

    interface OnItemClickListener {
        fun lifeClick()
        fun likeClick()
        fun rankClick()
        fun scheduleClick()
        fun moreClick(v: View)
    }
}
