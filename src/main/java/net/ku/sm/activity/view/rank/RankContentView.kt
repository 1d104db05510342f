/*
 * Shows a ranking page inside a swipeable pager, with the top three entries in their own views,
 * the rest in a RecyclerView, and month, week and day tabs. Server requests go through Repo.rs,
 * and their callbacks turn response lists into RankData. Each update is queued as a Runnable in
 * updateEvent, and updateDataView runs the queue on the UI thread. Paging callbacks pause the
 * queue with stopUpdate while the page is off screen and run it again once the pager is idle. A
 * non-zero liveId hides the tabs and loads the list with an Info request instead.
 */
package net.ku.sm.activity.view.rank

import java.math.BigDecimal
import android.app.Activity
import android.content.Context
import android.graphics.Typeface
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.view.isVisible
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import java.util.LinkedList
import net.ku.ku.module.common.util.exts.findView
import net.ku.sm.R
import net.ku.sm.activity.ViewContract
import net.ku.sm.activity.getViewPosInWindow
import net.ku.sm.activity.view.rank.RankView.RankType
import net.ku.sm.data.Repo
import net.ku.sm.data.SmCache
import net.ku.sm.data.ws.response.WsData
import net.ku.sm.service.Callback
import net.ku.sm.service.req.CLB
import net.ku.sm.service.req.CstLB
import net.ku.sm.service.req.FirstLB
import net.ku.sm.service.req.FirstLBdrt
import net.ku.sm.service.req.Info
import net.ku.sm.service.resp.FirstLBResp
import net.ku.sm.service.resp.InfoResp
import net.ku.sm.ui.SwipeViewPagerContentLayout
import net.ku.sm.util.ViewDataChange

/**
 * A selectLiveId of 0 means the general ranking; any other value switches to per-live mode for the
 * page's whole lifetime.
 */
internal class RankContentView constructor(
  context: Context,
  selectRankType: RankType,
  selectLiveId: Int = 0
) : SwipeViewPagerContentLayout(context), ViewDataChange {

  /**
   * True from onPageUnSelected until onPageIdle; while it is true, results are queued but only
   * applied when the request was forced.
   */
  private var stopUpdate = false
  internal var currentType = selectRankType
  /**
   * Holds one of the FirstLBdrt constants and is sent with every ranking request, so the tab state
   * and the request range stay in step.
   */
  private var currentRange = FirstLBdrt.Month
  private var liveId: Int

  private val rankTop3Bg by findView<View>(R.id.sm_rank_top_3_bg)
  private val rankTop1 by findView<RankTop3View>(R.id.sm_rank_top_1)
  private val rankTop2 by findView<RankTop3View>(R.id.sm_rank_top_2)
  private val rankTop3 by findView<RankTop3View>(R.id.sm_rank_top_3)

  private val rvRank by findView<RecyclerView>(R.id.sm_rv_rank)

  private val tvMonthRank by findView<TextView>(R.id.sm_tv_month_rank)
  private val tvWeekRank by findView<TextView>(R.id.sm_tv_week_rank)
  private val tvDayRank by findView<TextView>(R.id.sm_tv_day_rank)

  private val imgInfoI by findView<AppCompatImageView>(R.id.sm_img_info_i)
  private val rankInfo by findView<RankInfoView>(R.id.sm_rank_info)

  private val selectLineMonthRank by findView<View>(R.id.sm_select_line_month_rank)
  private val selectLineWeekRank by findView<View>(R.id.sm_select_line_week_rank)
  private val selectLineDayRank by findView<View>(R.id.sm_select_line_day_rank)

  private val rankAdapter: RankAdapter by lazy(RankContentViewRankAdapterClosure2(context, this))

  /**
   * Pending UI updates in arrival order; each new request clears it, so results from an earlier
   * request that were still waiting are dropped.
   */
  private val updateEvent = LinkedList<Runnable>()

  internal var viewListener: ViewContract? = null

  init {
    liveId = selectLiveId

    if (context is ViewContract) {
      viewListener = context
    }
    // Inflation must come before the init calls below, because all of them touch views from this
    // layout.
    LayoutInflater.from(context).inflate(R.layout.sm_rank_content_layout, this)

    setBackgroundColor(ContextCompat.getColor(context, R.color.sm_color_tone_first_background))


    initRankType()
    initTop3()
    initRvRank()
    // Forced so the first result is shown without waiting for a pager idle event.
    callUpdateDataByFirst(forceUpdate = true)
  }
  
  /**
   * Read fresh on each access, giving the second tone for Popularity and the third tone for every
   * other type.
   */
  private val selectLineColor
    get() = if (currentType == RankType.Popularity) ContextCompat.getColor(
      context, R.color.sm_color_tone_second
    ) else ContextCompat.getColor(context, R.color.sm_color_tone_third)
  
  private fun initRankType() {

    // 被點擊的時候, 底線出現, 而且字體要改成粗體
    tvMonthRank.addTouchEffect()
    selectLineMonthRank.setBackgroundColor(selectLineColor)
    // The tab styling is applied before the request, so the request already carries the new range.
    tvMonthRank.setOnClickListener {
      rankTypeClick(FirstLBdrt.Month)
      callUpdateDataByC()
    }

    tvWeekRank.addTouchEffect()
    selectLineWeekRank.setBackgroundColor(selectLineColor)
    tvWeekRank.setOnClickListener {
      rankTypeClick(FirstLBdrt.OneWeek)
      callUpdateDataByC()
    }

    tvDayRank.addTouchEffect()
    selectLineDayRank.setBackgroundColor(selectLineColor)
    tvDayRank.setOnClickListener {
      rankTypeClick(FirstLBdrt.Day)
      callUpdateDataByC()
    }

    // 點擊 info
    imgInfoI.setOnClickListener {
      if (rankInfo.isVisible) {
        rankInfo.visibility = View.GONE
      } else {
        rankInfo.visibility = View.VISIBLE
      }
    }
  }

  /**
   * Clears all three tabs first, then marks only the tab matching range as selected. The info icon
   * stays hidden unless the type is Donate.
   */
  private fun rankTypeClick(range: Int) {
    currentRange = range
    tvMonthRank.isSelected = false
    tvMonthRank.typeface = Typeface.DEFAULT
    selectLineMonthRank.visibility = View.GONE

    tvWeekRank.isSelected = false
    tvWeekRank.typeface = Typeface.DEFAULT
    selectLineWeekRank.visibility = View.GONE

    tvDayRank.isSelected = false
    tvDayRank.typeface = Typeface.DEFAULT
    imgInfoI.visibility = View.GONE
    selectLineDayRank.visibility = View.GONE

    // currentRange holds Month, OneWeek or Day of FirstLBdrt. Any other value leaves
    // all tabs unselected, with no underline and the info icon hidden.
    val view = when (currentRange) {
      FirstLBdrt.Month -> tvMonthRank
      FirstLBdrt.OneWeek -> tvWeekRank
      FirstLBdrt.Day -> tvDayRank
      else -> null
    }
    view?.let {
      it.visibleSelectLine(true)
      it.isSelected = true
      it.typeface = Typeface.DEFAULT_BOLD
      if (currentType == RankType.Donate) {
        imgInfoI.visibility = View.VISIBLE
      }
    }
  }

  /**
   * The Donate layout pulls the background up by the rank-icon margin; for example, a 40px top
   * margin and a 10px icon margin give 30px.
   */
  private fun initTop3() {
    when (currentType) {
      RankType.Popularity -> {
        val lp = rankTop3Bg.layoutParams as ConstraintLayout.LayoutParams
        lp.setMargins(
          0,
          context.resources.getDimensionPixelSize(R.dimen.sm_rank_top_3_background_margin_top),
          0,
          0
        )
        rankTop3Bg.layoutParams = lp
      }

      RankType.Donate -> {
        val lp = rankTop3Bg.layoutParams as ConstraintLayout.LayoutParams
        lp.setMargins(
          0,
          context.resources.getDimensionPixelSize(R.dimen.sm_rank_top_3_background_margin_top) - context.resources.getDimensionPixelSize(
            R.dimen.sm_rank_top_3_rank_icon_margin
          ),
          0,
          0
        )
        rankTop3Bg.layoutParams = lp
      }

      else -> {}
    }
    if (liveId != 0) {
      tvMonthRank.visibility = View.GONE
      tvWeekRank.visibility = View.GONE
      tvDayRank.visibility = View.GONE
    }

    // The background takes 94% of the screen width, so 1080px gives 1015; the second and third
    // views get 70% of that, which is 710.
    val initWidth =
      (context.resources.displayMetrics.widthPixels * (94f / 100)).toInt()
    val bgLp = rankTop3Bg.layoutParams
    bgLp.width = initWidth
    rankTop3Bg.layoutParams = bgLp

    rankTop1.initView(0, 1)
    rankTop2.initView((initWidth * 0.7).toInt(), 2)
    rankTop3.initView((initWidth * 0.7).toInt(), 3)
  }

  private fun hideOrShowTop3ViewByRankData(rank: Int, data: RankData) {
    hideOrShowTop3View(rank, false, data)
  }

  /**
   * A rank outside 1 to 3 is ignored. The view is hidden first and shown again only for a
   * placeholder (showEmptyData) or for real data, so calling with false and no data leaves it
   * hidden.
   */
  private fun hideOrShowTop3View(
    rank: Int,
    showEmptyData: Boolean,
    data: RankData? = null
  ) {
    val isIcon = currentType == RankType.Popularity
    val view: RankTop3View
    when (rank) {
      1 -> view = rankTop1
      2 -> view = rankTop2
      3 -> view = rankTop3
      else -> return
    }
    view.visibility = View.GONE

    if (showEmptyData) {
      view.visibility = View.VISIBLE
      view.updateData(null, isIcon, rank, RankContentViewHideOrShowTop3ViewClosure1x1(view, this))
    } else if (data != null) {
      view.visibility = View.VISIBLE
      view.updateData(data, isIcon, rank, RankContentViewHideOrShowTop3ViewClosure1x2x1(view, this, data))
    }
  }

  private fun initRvRank() {
    rvRank.setHasFixedSize(true)

    val lm = LinearLayoutManager(rvRank.context)
    rvRank.layoutManager = lm
    // The spacing is 3% of the screen width, for example 32px on a 1080px screen.
    val itemSpace =
      (rvRank.context.resources.displayMetrics.widthPixels * (3f / 100)).toInt()

    rvRank.addItemDecoration(RankItemDecoration(itemSpace))
    rvRank.adapter = rankAdapter
  }

  /**
   * Rank is the list position plus one, the amount is zero, and meas gets spaces around each
   * slash, so "a/b" becomes "a / b". The conversion runs only when the queue is drained.
   */
  private fun updateDataByLPB(lpb: List<WsData.LPB>, scrollToTop: Boolean, forceUpdate: Boolean) {
    updateEvent.add {
      val updateData = ArrayList<RankData>()
      for ((index, v) in lpb.withIndex()) {
        updateData.add(
          RankData(
            index + 1,
            v.preview,
            v.liveName,
            BigDecimal.ZERO,
            v.isLive == 1,
            0,
            v.liveId,
            v.meas.replace("/", " / "),
            v.isPrivate == 1,
            v.liveLang
          )
        )
      }
      updateData(updateData, scrollToTop)
    }
    if (stopUpdate && !forceUpdate) {
      return
    }
    updateDataView()
  }

  /**
   * Donation entries carry the amount and level, are never marked live or private, and have an
   * empty liveId and meas.
   */
  private fun updateDataByLDB(ldb: List<WsData.LDB>, scrollToTop: Boolean, forceUpdate: Boolean) {
    updateEvent.add {
      val updateData = ArrayList<RankData>()
      for ((index, v) in ldb.withIndex()) {
        updateData.add(
          RankData(
            index + 1,
            v.preview,
            v.nickname,
            v.num,
            false,
            v.level,
            "",
            "",
            false
          )
        )
      }
      updateData(updateData, scrollToTop)
    }
    if (stopUpdate && !forceUpdate) {
      return
    }
    updateDataView()
  }

  /**
   * Empties the page right away when a tab is switched; the top three stay hidden until data
   * arrives.
   */
  private fun clearData() {
    hideOrShowTop3View(1, false)
    hideOrShowTop3View(2, false)
    hideOrShowTop3View(3, false)
    rankAdapter.updateData(ArrayList(), false, RankType.Popularity == currentType)
    rvRank.visibility = View.VISIBLE
  }

  /**
   * First puts a placeholder in all three top views, then removes up to three entries from fa and
   * places each by its rank field. The adapter gets only what remains, so 5 entries leave ranks 4
   * and 5 in the list. With 2 entries, the third removal returns null, the loop ends and rank 3
   * keeps its placeholder.
   */
  fun updateData(fa: ArrayList<RankData>, scrollToTop: Boolean) {
    (context as Activity).runOnUiThread {
      for (i in 1..3) {
        hideOrShowTop3View(i, true)
      }
      var index = 0
      fa.let { list ->
        do {
          val data = list.removeFirstOrNull()
          data?.let {
            hideOrShowTop3ViewByRankData(it.rank, it)
          }
          index++
        } while (data != null && index < 3)
      }

      rankAdapter.updateData(fa, true, currentType == RankType.Popularity)
      if (scrollToTop) {
        rvRank.scrollToPosition(0)
      }
      rvRank.visibility = View.VISIBLE
    }
  }

  /**
   * Not forced, so if stopUpdate is still set the result waits in the queue until onPageIdle.
   */
  override fun onPageSelected() {
    rankTypeClick(currentRange)
    callUpdateDataByFirst()
  }

  /**
   * Resets the tab to Month, so the next selection of this page asks for the monthly ranking.
   */
  override fun onPageUnSelected() {
    stopUpdate = true
    updateEvent.clear()
    rvRank.scrollTo(0, 0)
    rankTypeClick(FirstLBdrt.Month)
    rankInfo.visibility = View.GONE
  }

  override fun onPageDragging() {

  }

  override fun onPageIdle() {
    stopUpdate = false
    // Applies any results that were queued while the page was paused.
    updateDataView()
  }

  /**
   * Closes the info popup only for touches outside both the popup and the info icon, so the icon's
   * own click handler can still toggle it.
   */
  override fun touchDownOnBackgroundAtPosition(x: Float, y: Float) {
    if (rankInfo.isVisible && !rankInfo.isOnTouch(x, y)) {
      val rect = imgInfoI.getViewPosInWindow()
      if (!(x <= rect.right && rect.left <= x) || !(y <= rect.bottom && rect.top <= y)) {
        rankInfo.visibility = View.GONE
      }
    }
  }

  override fun clickOnBackgroundAtPosition(x: Float, y: Float) {

  }

  private fun callUpdateDataByFirst(
    reconnect: Boolean = false,
    forceUpdate: Boolean = false,
    scrollToTop: Boolean = true,
    keepL: Int = 1
  ) {
    updateEvent.clear()
    if (liveId == 0) {
      // On reconnect, CstLB carries keepL; otherwise FirstLB asks for the current type and range.
      val rs = if (reconnect) Repo.rs(CstLB(currentType.type, currentRange, keepL)) else Repo.rs(
        FirstLB(currentType.type, currentRange)
      )

      // keepL 為 2 時只送出, 不需要 callBack
      if (2 != keepL) {
        rs.sendPRs(
          rs.action,
          Callback.create(
            FirstLBResp::class.java, this, { resp ->
              resp?.let {
                // The response is cached under its class before the view is updated.
                SmCache.put(FirstLBResp::class.java, it)
                when (currentType) {
                  RankType.Popularity -> {
                    updateDataByLPB(it.lpb, scrollToTop, forceUpdate)
                  }
                  RankType.Donate -> {
                    updateDataByLDB(it.ldb, scrollToTop, forceUpdate)
                  }
                  else -> {}
                }
              }
            },
            null, rs.timeout, rs.timeoutCb, rs.sendFailCb
          )
        )
      } else {
        rs.sendNoCallBack()
      }
    } else {
      // In per-live mode the donation list is always used, whatever currentType is.
      Repo.rs(Info(liveId, 6)).let { request ->
        request.sendPRs(
          request.action,
          Callback.create(
            InfoResp::class.java, this, { resp ->
              resp?.let {
                updateDataByLDB(it.ldb, scrollToTop, forceUpdate)
              }
            },
            null, request.timeout, request.timeoutCb, request.sendFailCb
          )
        )
      }
    }
  }

  /**
   * Clears the queue and the view before sending CLB; the result is applied without scrolling and
   * is not forced.
   */
  private fun callUpdateDataByC() {
    updateEvent.clear()
    clearData()
    val rs = Repo.rs(CLB(currentType.type, currentRange))
    rs.sendPRs(
      rs.action,
      Callback.create(
        FirstLBResp::class.java, this, { resp ->
          resp?.let {
            SmCache.put(FirstLBResp::class.java, it)
            when (currentType) {
              RankType.Popularity -> {
                updateDataByLPB(it.lpb, false, false)
              }
              RankType.Donate -> {
                updateDataByLDB(it.ldb, false, false)
              }
              else -> {}
            }
          }
        },
        null, rs.timeout, rs.timeoutCb, rs.sendFailCb
      )
    )
  }

  /**
   * Maps a tab to its underline and sets that underline's visibility; any other view is ignored.
   */
  private fun View.visibleSelectLine(isVisible: Boolean) {
    (if (isVisible) View.VISIBLE else View.GONE).let { gone ->
      when (this) {
        tvMonthRank -> selectLineMonthRank
        tvWeekRank -> selectLineWeekRank
        tvDayRank -> selectLineDayRank
        else -> null
      }?.visibility = gone
    }
  }

  /**
   * 被點擊的時後, 底線出現, 而且字體要改成粗體
   */
  fun TextView.addTouchEffect() {
    // Bold text and the underline preview the press; on up or cancel they follow isSelected.
    // Returning false lets the click listener still fire.
    setOnTouchListener { v, event ->
      when (event.action) {
        MotionEvent.ACTION_DOWN -> {
          typeface = Typeface.DEFAULT_BOLD
          v.visibleSelectLine(true)
        }

        MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
          if (isSelected) {
            typeface = Typeface.DEFAULT_BOLD
            v.visibleSelectLine(true)
          } else {
            typeface = Typeface.DEFAULT
            v.visibleSelectLine(false)
          }
        }
      }
      return@setOnTouchListener false
    }
  }

  fun resetCurrentRange() {
    // The value 4 matches no tab, so every tab ends unselected; 4 is also stored as currentRange.
    rankTypeClick(4)
  }

  /**
   * Runs the queued updates in order. Each one posts again through runOnUiThread, which runs at
   * once because this block is already on the UI thread.
   */
  private fun updateDataView() {
    (context as Activity).runOnUiThread {
      while (updateEvent.isNotEmpty()) {
        updateEvent.poll()?.run()
      }
    }
  }

  override fun onDataChange() {

  }

  override fun reconnect(fromCloseAll: Boolean) {
    // A reconnect from close-all requests with a callback (keepL 1); otherwise the general ranking
    // is only re-sent (keepL 2). Neither case scrolls.
    callUpdateDataByFirst(true, false, false, if (fromCloseAll) 1 else 2)
  }

  override fun maintain() {
    rvRank.scrollToPosition(0)
  }

  override fun maintainOver() {
    // Refetches after maintenance while keeping the scroll position, and closes the info popup.
    callUpdateDataByFirst(scrollToTop = false)
    rankInfo.visibility = View.GONE
  }
}
