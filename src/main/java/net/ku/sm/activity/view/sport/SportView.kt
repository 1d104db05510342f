/*
 * Shows the sport lobby page: a sport-type slider, a Hot/Time sort toggle, an alliance filter
 * button and a two-column grid of rooms with pull-to-refresh. Each fetch goes through getRsData,
 * whose response handler doFirstM does not touch views directly but queues a Runnable in
 * updateEvent; menu and hall pushes from registeredEvent queue work the same way. updateDataView
 * drains that queue on the UI thread, but only while stopUpdate is false. stopUpdate is set when
 * the page is unselected and cleared again in onPageIdle, so results that arrive during a page
 * swipe are held until the pager settles. getRsData clears the queue before each new request, so
 * work queued but not yet drained is dropped.
 */
package net.ku.sm.activity.view.sport

import android.app.Activity
import android.content.Context
import android.content.res.Resources
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View

import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.Group
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import java.util.LinkedList

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

import net.ku.ku.module.common.jobScheduler.stateOfPromiseD
import net.ku.ku.module.common.jobScheduler.then
import net.ku.ku.module.common.util.ClickType
import net.ku.ku.module.common.util.OnCustomClickListener
import net.ku.ku.module.common.util.setCustomClickListener
import net.ku.sm.R
import net.ku.sm.activity.LiveActivity
import net.ku.sm.activity.TouchBgContract
import net.ku.sm.activity.ViewContract
import net.ku.sm.activity.getViewPosInWindow
import net.ku.sm.activity.view.alliance.AllianceListView
import net.ku.sm.activity.view.beauty.BeautyItemDecoration
import net.ku.sm.activity.view.room.RoomToastTip
import net.ku.sm.data.Repo
import net.ku.sm.data.ws.response.WsData
import net.ku.sm.service.Callback
import net.ku.sm.service.push.AddHall
import net.ku.sm.service.push.UpdateMenu
import net.ku.sm.service.req.CstM
import net.ku.sm.service.req.FirstM
import net.ku.sm.service.req.FirstMmode
import net.ku.sm.service.req.FirstMsort
import net.ku.sm.service.resp.FirstMResp
import net.ku.sm.service.resp.UpdateMenuResp
import net.ku.sm.ui.LiveMainNavigationBar
import net.ku.sm.ui.ShadowImageView
import net.ku.sm.ui.SwipeViewPagerContentLayout
import net.ku.sm.ui.slider.LiveSliderAdapter
import net.ku.sm.ui.slider.SliderData
import net.ku.sm.ui.slider.SliderHelper
import net.ku.sm.ui.slider.SliderListener
import net.ku.sm.ui.slider.SliderListenerDelegate
import net.ku.sm.ui.slider.SmSliderView
import net.ku.sm.util.ViewDataChange
import net.ku.sm.util.extensions.addTouchAlphaEffect
import net.ku.sm.util.extensions.touchChangeSetting
import net.ku.sm.value.SMKey
import net.ku.sm.value.Sport

class SportView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    SwipeViewPagerContentLayout(context, attrs, defStyleAttr), ViewDataChange, TouchBgContract {

    /**
     * All lateinit views are bound in initView, which init runs before the first fetch, so every
     * later callback can use them.
     */
    private lateinit var swipeRefreshLayout: SwipeRefreshLayout
    private lateinit var rvSport: RecyclerView
    private lateinit var sortBg: ShadowImageView
    internal lateinit var tvSortTip: RoomToastTip
    private lateinit var tvSort: AppCompatTextView
    private lateinit var imgSort: AppCompatImageView
    internal lateinit var ivAlliance: AppCompatImageView
    private lateinit var sliderView: SmSliderView
    internal lateinit var sliderHelper: SliderHelper<SliderData, LiveSliderAdapter.ViewHolder>
    private lateinit var groupEmpty: Group
    /**
     * True from onPageUnSelected until onPageIdle; while set, queued view updates wait instead of
     * running.
     */
    private var stopUpdate: Boolean = false
    /**
     * Pending view updates, drained in FIFO order by updateDataView. Cleared by getRsData,
     * reconnect, onPageUnSelected and stopCurrentView, which drops work not yet run.
     */
    private val updateEvent = LinkedList<Runnable>()
    private val sportAdapter = SportAdapter()
    /**
     * The stored sort is read from preferences at start and again whenever the page is selected,
     * unselected or stopped.
     */
    private var selectSort = SMKey.SportSort.spInt
    private var selectType = Sport.All.type
    /**
     * Stays false until the first full response is applied; before that, a refresh=false response
     * is still applied in full instead of only comparing online rooms.
     */
    private var hasFirstData = false
    /**
     * Does nothing while a refresh is in progress; otherwise it sets the spinner offsets again
     * with their current start and end values.
     */
    private val checkSwipeRunnable = Runnable {
        if (swipeRefreshLayout.isRefreshing) return@Runnable
        val offsetStart = swipeRefreshLayout.progressViewStartOffset
        swipeRefreshLayout.setProgressViewOffset(
            false,
            offsetStart,
            swipeRefreshLayout.progressViewEndOffset
        )
    }
    internal var viewListener: ViewContract? = null

    init {
        // The host activity, when it implements ViewContract, supplies the alliance list, the
        // refresh banner and the navigation to a room.
        if (context is ViewContract) {
            viewListener = context
        }
        LayoutInflater.from(context).inflate(R.layout.sm_main_sport_layout, this)
        initView()
        // The first fetch is forced, so it applies even if stopUpdate were set, and it sends 0
        // where later calls default to 1.
        getRsData(true, 0)
    }

    private fun initView() {
        ivAlliance = findViewById(R.id.sm_iv_alliance)
        sliderView = findViewById(R.id.sm_slider_sport)
        sortBg = findViewById(R.id.sm_sort_bg)
        tvSortTip = findViewById(R.id.sm_tv_sort_tip)
        swipeRefreshLayout = findViewById(R.id.sm_swipe_refresh_layout)
        rvSport = findViewById(R.id.sm_rv_sport)
        tvSort = findViewById(R.id.sm_tv_sort)
        imgSort = findViewById(R.id.sm_img_sort)
        groupEmpty = findViewById(R.id.groupEmpty)

        initSlider()
        updateSort()
        // selectSort: FirstMsort.Hot or FirstMsort.Time
        sortBg.setCustomClickListener(ClickType(object : OnCustomClickListener {
            // Toggles between Hot and Time. Any other stored value becomes Time on the first
            // tap.
            override fun mainEvent(view: View) {
                selectSort = if (FirstMsort.Time == selectSort) {
                    FirstMsort.Hot
                } else {
                    FirstMsort.Time
                }
                // The new sort is saved before the refetch so the next reset from preferences
                // keeps it.
                SMKey.SportSort.put2Sp(selectSort)
                updateSort()
                showSortTip()
                getRsData(true)
            }
        }))
        // While pressed, the sort button shows the touch-down image for the current sort; on
        // release it shows the normal image again.
        sortBg.touchChangeSetting({
            sortBg.setImageResource(
                if (FirstMsort.Time == selectSort) {
                    R.drawable.sm_sport_sort_time_touch_down_bg
                } else {
                    R.drawable.sm_sport_sort_hot_touch_down_bg
                }
            )
        }, {
            sortBg.setImageResource(
                if (FirstMsort.Time == selectSort) {
                    R.drawable.sm_sport_sort_time_bg
                } else {
                    R.drawable.sm_sport_sort_hot_bg
                }
            )
        })
        // A dark pill background: with a 100dp corner radius, any tip of normal height gets fully
        // rounded ends.
        tvSortTip.background = GradientDrawable().also {
            it.setColor(ContextCompat.getColor(context, R.color.sm_color_cc000000))
            it.cornerRadius = TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 100f, Resources.getSystem().displayMetrics
            )
        }

        initRvSport()

        // A pull-to-refresh uses the getRsData defaults: not forced, scroll to top, full refresh.
        // doFirstM's queued work stops the spinner.
        swipeRefreshLayout.setOnRefreshListener {
            getRsData()
        }
    }

    private fun initSlider() {
        ivAlliance.addTouchAlphaEffect()
        ivAlliance.setOnClickListener {
            // Resets the alliance list's transition progress to 0 and animates it to its end
            // state, which opens it from the start each time.
            viewListener?.allianceListView?.run {
                setProgress(0f)
                transitionToEnd()
            }
        }
        viewListener?.allianceListView?.let {
            // The list is sized to the screen height minus the footer bar, e.g. 2340px - 150px =
            // 2190px.
            it.mHeight =
                (it.context.resources.displayMetrics.heightPixels - it.context.resources.getDimensionPixelSize(
                    R.dimen.sm_main_footer_bar_height
                ))
            it.setOnAllianceListener(object : AllianceListView.OnAllianceListener {
                override fun updateAllianceSelect(
                    unSelect: Map<Int, Set<String>>,
                    focusUpdate: Boolean
                ) {
                    // Filter changes from the alliance list go straight to the adapter; the
                    // adapter reports back through hasUnSelect, which swaps the alliance icon.
                    sportAdapter.setUnSelectAlliance(unSelect, focusUpdate)
                }
            })
        }

        // Choosing a slider item marks it selected, makes its type the active filter and
        // refetches.
        val sliderListenerDelegate = SliderListenerDelegate(context, {
            sliderHelper.updateSelect(it)
            selectType = it.type
            getRsData()
        })
        sliderView.setBtnVisibleSize(
            resources.getDimensionPixelSize(R.dimen.sm_main_navigation_bar_height),
            context.resources.getDimensionPixelSize(R.dimen.sm_main_slider_height)
        )
        sliderView.enableScrollBar(false)
        val sliderListener: SliderListener<SliderData, LiveSliderAdapter.ViewHolder> =
            SportViewInitSliderClosure3(sliderListenerDelegate, this@SportView)
        // sliderHelper must be assigned here, before updateMenu, onPageSelected and the other
        // callers use it.
        sliderHelper = SliderHelper(sliderView, sliderListener)

        // 監聽 slider 滑動狀態，當在滑動時禁止 swipeRefreshLayout 滑動
        sliderView.rvSlider.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                swipeRefreshLayout.isEnabled =
                    newState == RecyclerView.SCROLL_STATE_IDLE // 滑動時為 false，停止時為 true
            }
        })
    }

    private fun initRvSport() {
        // Two columns with spacing of 3% of the screen width, truncated: a 1080px screen gives
        // 32px, from 32.4.
        rvSport.setHasFixedSize(true)
        rvSport.layoutManager = GridLayoutManager(rvSport.context, 2)
        rvSport.adapter = sportAdapter
        val sizeDecoration =
            (rvSport.context.resources.displayMetrics.widthPixels * (3f / 100))
                .toInt()
        rvSport.addItemDecoration(BeautyItemDecoration(sizeDecoration, sizeDecoration))
        sportAdapter.setOnItemClickListener(object : SportAdapter.OnItemClickListener {
            override fun onItemClick(data: WsData.RoomDataItem) {
                // Taps are ignored unless the activity is currently showing this view, e.g. during
                // a page transition. The cast fails if the context is not a LiveActivity.
                if ((context as LiveActivity).currentView !is SportView) return
                viewListener?.changeToViewFull(
                    "LIVE_INDEX_SPORT_ROOM",
                    data.copy(),
                    true
                )
            }

            override fun hasUnSelect(hasUnSelect: Boolean) {
                if (hasUnSelect) {
                    ivAlliance.setImageResource(R.drawable.sm_btn_alliance_on)
                } else {
                    ivAlliance.setImageResource(R.drawable.sm_btn_alliance_off)
                }
            }
        })
    }

    private fun updateSort() {
        // A sort value that is neither Hot nor Time leaves the label and images unchanged.
        when (selectSort) {
            FirstMsort.Hot -> {
                tvSort.text = "HOT"
                sortBg.setImageResource(R.drawable.sm_sport_sort_hot_bg)
                imgSort.setImageResource(R.drawable.sm_btn_hot)
            }

            FirstMsort.Time -> {
                tvSort.text = "TIME"
                sortBg.setImageResource(R.drawable.sm_sport_sort_time_bg)
                imgSort.setImageResource(R.drawable.sm_btn_time)
            }
        }
    }

    private fun showSortTip() {
        // Any value other than Hot or Time returns without showing a tip; otherwise the matching
        // string and 800 are passed to show.
        when (selectSort) {
            FirstMsort.Hot -> resources.getString(R.string.sm_sort_hot_tip)
            FirstMsort.Time -> resources.getString(R.string.sm_sort_time_tip)
            else -> return
        }.also {
            tvSortTip.show(it, 800)
        }
    }


    /**
     * keepL is sent in the request; refresh=false makes the response only check whether the room
     * list changed once first data exists; forceUpdate applies the response even while stopUpdate
     * is set.
     */
    fun getRsData(forceUpdate: Boolean = false, keepL: Int = 1, scrollToTop: Boolean = true, focusScrollToSelect: Boolean = false, refresh: Boolean = true) {
        // Clearing first drops updates from earlier responses that have not been drained yet.
        updateEvent.clear()
        Repo.rs(
            FirstM(
                FirstMmode.Sport,
                selectType,
                selectSort,
                keepL
            )
        ).run {
            sendPRs(
                this.action,
                Callback.create(
                    FirstMResp::class.java, this@SportView, {
                        doFirstM(it, forceUpdate, scrollToTop, focusScrollToSelect, refresh)
                    },
                    timeout = timeout,
                    timeoutCb = timeoutCb,
                    sendFailCb = sendFailCb
                )
            )
        }
    }

    /**
     * Wraps all view work in one Runnable so it runs on the UI thread and can wait while the pager
     * is moving.
     */
    private fun doFirstM(
        resp: FirstMResp?,
        forceUpdate: Boolean,
        scrollToTop: Boolean,
        focusScrollToSelect: Boolean,
        refresh: Boolean
    ) {
        updateEvent.add(Runnable {
            // The spinner is stopped even when the response is null.
            swipeRefreshLayout.isRefreshing = false
            if (resp == null) return@Runnable
            // For a background check after first data, nothing is redrawn: the refresh banner is
            // shown only when checkOnlineDataChange reports a difference against the adapter's
            // online set.
            if (hasFirstData && !refresh) {
                if (resp.checkOnlineDataChange(sportAdapter.getOnlineSet().toMutableSet())) {
                    viewListener?.groupRefresh?.visibility = View.VISIBLE
                } else {
                    viewListener?.groupRefresh?.visibility = View.GONE
                }
                return@Runnable
            }
            hasFirstData = true

            // If the selected sport is not in the new menu, the filter falls back to All and a new
            // request is sent, and this response is discarded. A null menu skips this check.
            if (Sport.All.type != selectType && resp.menu?.contains(selectType) == false) {
                selectType = Sport.All.type
                getRsData(focusScrollToSelect = true)
                return@Runnable
            }

            viewListener?.allianceListView?.run {
                setAllianceData(this@SportView.selectType, resp.alMenu ?: listOf(), resp.alData ?: mapOf())
            }
            updateMenu(resp.menu ?: listOf(), focusScrollToSelect)
            updateSportAdapter(resp.index, resp.data, scrollToTop)
            if (refresh) {
                viewListener?.collapseLobbyTitle()
            }
        })
        // Without forceUpdate, the Runnable stays queued while the page is not idle; onPageIdle
        // drains it later.
        if (stopUpdate && !forceUpdate) return
        updateDataView()
    }

    private fun registeredEvent() {
        val push = Repo.rs()
        // Menu pushes are buffered for 1000 and merged before delivery, so a burst arrives as one
        // list.
        val buffer = Repo.RsPushBuffer(push.wsRepo, UpdateMenu::class.java, 1000L)
        Repo.RsPushBufferMerge(
            buffer.wsRepo,
            buffer.clz,
            buffer.bufferTime,
            merge = SportViewRegisteredEventInlinedMergePDefaultClosure(Repo.RsPushBuffer.Companion)
        ).onEventP(this, { list: List<UpdateMenuResp> ->
            val activity = context as? LiveActivity ?: return@onEventP
            // Pushes are used only while the Sport tab is current. Of each merged list, only the
            // first entry's menu is used.
            if (activity.isCurrentItem(LiveMainNavigationBar.ClickPosition.Sport)) {
                updateEvent.add {
                    list.first().run {
                        // If the selected type disappeared from the pushed menu, the filter falls
                        // back to All, the alliance list closes and a new request scrolls the
                        // slider to the selection.
                        if (menu.firstOrNull { it == selectType } == null) {
                            selectType = Sport.All.type
                            viewListener?.allianceListView?.transitionToStart()
                            getRsData(focusScrollToSelect = true)
                            return@run
                        }

                        updateMenu(menu, false)
                    }
                }
                if (stopUpdate) return@onEventP
                updateDataView()
            }
        })
        val addHallPush = Repo.rs()
        val onAddHall: (AddHall) -> Unit = onAddHall@{
            val activity = context as? LiveActivity ?: return@onAddHall
            if (activity.isCurrentItem(LiveMainNavigationBar.ClickPosition.Sport)) {
                // A new hall only shows the refresh banner; the room list waits until the user
                // refreshes.
                updateEvent.add {
                    viewListener?.groupRefresh?.visibility = View.VISIBLE
                }
                if (stopUpdate) return@onAddHall
                updateDataView()
            }
        }
        // The AddHall callback is wrapped in a closure and then chained with then to a closure
        // built from addHallPush.
        Callback.create(AddHall::class.java, this, SportViewRegisteredEventInlinedOnEventClosure(onAddHall))
            .then(SportViewRegisteredEventInlinedOnEventClosure2(addHallPush))
    }

    private fun updateSportAdapter(
        index: List<Int>,
        data: List<WsData.RoomDataItem>,
        scrollTo: Boolean
    ) {
        // A full list update always hides the refresh banner.
        viewListener?.groupRefresh?.visibility = View.GONE
        // The rooms are ordered with a comparator built from index and data before the adapter
        // gets them.
        sportAdapter.update(data.sortedWith(SportViewUpdateSportAdapterInlinedSortedByClosure(index, data)))
        // An empty list shows the empty-state group instead of the grid.
        if (data.isNotEmpty()) {
            rvSport.visibility = View.VISIBLE
            groupEmpty.visibility = View.GONE
            if (scrollTo) {
                rvSport.scrollToPosition(0)
            }
        } else {
            rvSport.visibility = View.GONE
            groupEmpty.visibility = View.VISIBLE
        }
    }

    private fun updateMenu(menu: List<Int>, back2SelectItem: Boolean) {
        // Menu ids that Sport.getEnum does not recognize are skipped. Anchor entries get a
        // different text color from the rest.
        val sliderDataList = ArrayList<SliderData>()
        var hasOtherSport = false
        val defaultTextColor = ContextCompat.getColor(context, R.color.sm_color_black)
        menu.forEach { i ->
            Sport.getEnum(i)?.let { item ->
                sliderDataList.add(
                    SliderData(
                        item.type,
                        context.getString(item.sport),
                        when (item) {
                            Sport.Anchor -> {
                                ContextCompat.getColor(context, R.color.sm_color_tone_second)
                            }

                            else -> {
                                defaultTextColor
                            }
                        }
                    )
                )
                if (i != Sport.All.type) {
                    hasOtherSport = true
                }
            }
        }
        // The slider is updated only when the menu is exactly [-1] or has some entry other than
        // All; for example, a menu of just [All] is ignored.
        if ((menu.size == 1 && menu[0] == -1) || hasOtherSport) {
            // The slider must scroll when asked to, or when the new list differs from the current
            // one in length or in any item at the same index.
            val needUpdate = back2SelectItem || sliderHelper.run {
                dataList.size != sliderDataList.size || dataList.isNotEmpty() && dataList.mapIndexed { index, slider ->
                    return@mapIndexed sliderDataList.getOrNull(index) == slider
                }.indexOfFirst { !it } != -1
            }

            sliderHelper.updateDataList(sliderDataList)
            // If the selected type is not in the updated list, the selection resets to All and a
            // forced fetch follows.
            if (sliderHelper.selectData?.type != selectType) {
                selectType = Sport.All.type
                sliderHelper.setToDefaultValue()
                viewListener?.allianceListView?.transitionToStart()
                getRsData(true)
            }

            if (needUpdate) {
                // The selected item's index, or null when not found, is scrolled to after layout
                // by post, so the slider has its new items first.
                sliderHelper.dataList.indexOfFirst { it.type == selectType }.let {
                    if (it > -1) return@let it else return@let null
                }?.let {
                    post {
                        sliderHelper.scrollToPosition(it)
                    }
                }
            }
        }
    }

    /**
     * A background refresh (refresh=false): after the first data it only updates the refresh
     * banner.
     */
    override fun onDataChange() {
        (context as LiveActivity).runOnUiThread {
            sliderHelper.collapse()
            getRsData(refresh = false)
        }
    }

    override fun reconnect(fromCloseAll: Boolean) {
        updateEvent.clear()
        // Sends a resubscribe with the current type and sort. A full reconnect passes 1 and
        // handles the response like a background check; otherwise 2 is sent with no response
        // handler.
        val action = Repo.rs(
            CstM(FirstMmode.Sport, selectType, selectSort, if (fromCloseAll) 1 else 2)
        )
        if (fromCloseAll) {
            action.sendPRs(
                action.action,
                Callback.create(
                    FirstMResp::class.java, this, {
                        doFirstM(it, false, false, false, false)
                    },
                    timeout = action.timeout,
                    timeoutCb = action.timeoutCb,
                    sendFailCb = action.sendFailCb
                )
            )
        } else {
            action.sendNoCallBack()
        }
    }

    override fun maintain() {
        // During maintenance the grid just jumps to the top.
        rvSport.scrollToPosition(0)
    }

    override fun maintainOver() {
        // Refetches once maintenance ends but keeps the scroll position.
        getRsData(scrollToTop = false)
    }

    override fun onPageSelected() {
        // Runs only when the activity's current view is this SportView. It resets sort from
        // preferences and type to All before the fetch.
        val activity = context as? LiveActivity ?: return
        if (activity.currentView !is SportView) return

        resetAllianceList()
        selectSort = SMKey.SportSort.spInt
        selectType = Sport.All.type
        sliderHelper.setToDefaultValue()
        this@SportView.stateOfPromiseD {
            withContext(Dispatchers.Main, SportViewOnPageSelectedClosure2x1(this@SportView))
        }
        getRsData(focusScrollToSelect = true)
    }

    override fun onPageUnSelected() {
        // Set before the UI work is posted, so responses arriving after this point stay queued.
        stopUpdate = true
        updateEvent.clear()
        (context as LiveActivity).runOnUiThread {
            viewListener?.allianceListView?.visibility = View.GONE
            ivAlliance.isEnabled = false
            hideSortTip()
            rvSport.scrollToPosition(0)
            selectSort = SMKey.SportSort.spInt
            selectType = Sport.All.type
            sliderHelper.collapse()
            sliderHelper.setToDefaultValue()
            viewListener?.groupRefresh?.visibility = View.GONE
            sliderView.rvSlider.stopScroll()
        }
    }

    override fun onPageDragging() {
        // Dragging while the refresh banner shows hides it and queues a full refetch, which runs
        // when the queue is next drained, for example at onPageIdle.
        viewListener?.let {
            if (it.groupRefresh?.visibility == View.VISIBLE) {
                updateEvent.add(Runnable {
                    getRsData()
                })
                it.groupRefresh?.visibility = View.GONE
            }
        }
    }

    override fun clickOnBackgroundAtPosition(x: Float, y: Float) {
        clickOnBackground(x, y)
    }

    override fun touchDownOnBackgroundAtPosition(x: Float, y: Float) {
        touchDownOnBackground(x, y)
    }

    override fun clickOnBackground(x: Float, y: Float) {
    }

    override fun touchDownOnBackground(x: Float, y: Float) {
        val sliderLocation = sliderView.getViewPosInWindow()
        val sliderTop = sliderLocation.top
        // A touch that lands vertically inside the slider turns off view-pager swiping, so the
        // horizontal slider scroll is not taken as a page swipe.
        if (y <= sliderLocation.bottom && sliderTop <= y) {
            (context as LiveActivity).setViewPagerSwipeable(false)
        }
    }

    override fun onPageIdle() {
        // Once the pager settles, updates are allowed again and anything queued during the swipe
        // is applied.
        stopUpdate = false
        resetAllianceList()
        updateDataView()
    }

    override fun updateCurrentView() {
        // Used when this page becomes the current view: it resets the alliance list, hides the tip
        // and runs a background refresh.
        resetAllianceList()
        hideSortTip()
        onDataChange()
    }

    override fun stopCurrentView() {
        // Dropping queued updates first keeps stale results from running after the view is
        // stopped.
        updateEvent.clear()
        (context as LiveActivity).runOnUiThread {
            selectSort = SMKey.SportSort.spInt
            rvSport.stopScroll()
            sliderView.rvSlider.stopScroll()
        }
    }

    private fun updateDataView() {
        (context as Activity).runOnUiThread {
            while (updateEvent.isNotEmpty()) {
                updateEvent.poll()?.run()
            }
        }
    }

    private fun resetAllianceList() {
        // The alliance reset and hideSortTip run their work on Dispatchers.Main inside
        // stateOfPromiseD.
        this@SportView.stateOfPromiseD {
            withContext(Dispatchers.Main, SportViewResetAllianceListClosure1x1(this@SportView))
        }
    }

    private fun hideSortTip() {
        this@SportView.stateOfPromiseD {
            withContext(Dispatchers.Main, SportViewHideSortTipClosure1x1(this@SportView))
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        registeredEvent()
    }

    fun checkSwipe() {
        // Removing any pending post first means a burst of calls runs the offset check only once.
        removeCallbacks(checkSwipeRunnable)
        post(checkSwipeRunnable)
    }
}
