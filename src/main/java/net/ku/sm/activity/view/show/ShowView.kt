/*
 * Shows show rooms in a two-column grid, filtered by a category slider above it, as one page of a
 * swipeable pager. getRsData sends a FirstM request through Repo, and its callback doFirstM does
 * not touch the views directly. Instead it queues a Runnable in updateEvent, and updateDataView
 * later drains that queue on the UI thread. Menu and hall pushes, registered when the view is
 * attached, feed the same queue. stopUpdate holds the queue while the page is unselected, until
 * onPageIdle releases it. selectType is the shared category state; it falls back to Show.All
 * whenever the server menu no longer lists it.
 */
package net.ku.sm.activity.view.show

import android.app.Activity
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import androidx.constraintlayout.widget.Group
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import net.ku.ku.module.common.jobScheduler.stateOfPromiseD
import net.ku.ku.module.common.jobScheduler.then
import net.ku.sm.R
import net.ku.sm.activity.LiveActivity
import net.ku.sm.activity.TouchBgContract
import net.ku.sm.activity.ViewContract
import net.ku.sm.activity.getViewPosInWindow
import net.ku.sm.activity.view.beauty.BeautyItemDecoration
import net.ku.sm.data.Repo
import net.ku.sm.data.ws.response.WsData
import net.ku.sm.service.Callback
import net.ku.sm.service.push.AddHall
import net.ku.sm.service.push.DelHall
import net.ku.sm.service.push.UpdateMenu
import net.ku.sm.service.req.CstM
import net.ku.sm.service.req.FirstM
import net.ku.sm.service.req.FirstMmode
import net.ku.sm.service.req.FirstMsort
import net.ku.sm.service.resp.FirstMResp
import net.ku.sm.service.resp.UpdateMenuResp
import net.ku.sm.ui.LiveMainNavigationBar
import net.ku.sm.ui.SwipeViewPagerContentLayout
import net.ku.sm.ui.slider.LiveSliderAdapter
import net.ku.sm.ui.slider.SliderData
import net.ku.sm.ui.slider.SliderHelper
import net.ku.sm.ui.slider.SliderListener
import net.ku.sm.ui.slider.SliderListenerDelegate
import net.ku.sm.ui.slider.SmSliderView
import net.ku.sm.util.ViewDataChange
import net.ku.sm.value.Show
import java.util.ArrayList
import java.util.LinkedList

class ShowView(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : SwipeViewPagerContentLayout(context, attrs, defStyleAttr), ViewDataChange, TouchBgContract {

    lateinit var sliderHelper: SliderHelper<SliderData, LiveSliderAdapter.ViewHolder>
    /**
     * Pending UI work from responses and pushes, run in FIFO order by updateDataView. It is
     * cleared at the start of each request, on reconnect, and when the page is unselected or
     * stopped, which discards work that has not run yet.
     */
    private val updateEvent = LinkedList<Runnable>()
    private lateinit var sliderView: SmSliderView
    private lateinit var swipeRefreshLayout: SwipeRefreshLayout
    private lateinit var rvShow: RecyclerView
    private val showAdapter = ShowAdapter()
    private lateinit var groupEmpty: Group
    var viewListener: ViewContract? = null
    /**
     * Category sent in every FirstM/CstM request and matched against slider entries; reset to
     * Show.All.type on page select or unselect and when the menu lacks it.
     */
    private var selectType = Show.All.type
    /**
     * Set by onPageUnSelected and cleared by onPageIdle. While true, queued work waits unless
     * doFirstM is called with forceUpdate.
     */
    private var stopUpdate = false
    /**
     * Becomes true once a full response has been applied. After that, responses with refresh=false
     * only toggle the refresh hint.
     */
    private var hasFirstData = false

    /**
     * The views must be looked up before initSlider and initRvShow touch the lateinit fields. The
     * first request uses forceUpdate=true and keepL=0, while later calls default keepL to 1.
     */
    init {
        if (context is ViewContract) {
            viewListener = context
        }
        LayoutInflater.from(context).inflate(R.layout.sm_main_show_layout, this)
        initView()
        initSlider()
        initRvShow()
        // Pull-to-refresh re-requests with the defaults: refresh the full data and scroll to the
        // top.
        swipeRefreshLayout.setOnRefreshListener { getRsData() }
        getRsData(true, keepL = 0)
    }

    private fun initView() {
        sliderView = findViewById(R.id.sm_slider_show)
        swipeRefreshLayout = findViewById(R.id.sm_swipe_refresh_layout)
        rvShow = findViewById(R.id.sm_rv_show)
        groupEmpty = findViewById(R.id.groupEmpty)
    }

    private fun initSlider() {
        // A slider tap marks the item selected, stores its type as the new filter, and reloads
        // rooms for it.
        val listener = SliderListenerDelegate(context) { data ->
            sliderHelper.updateSelect(data)
            selectType = data.type
            getRsData()
        }
        sliderView.setBtnVisibleSize(
            resources.getDimensionPixelSize(R.dimen.sm_main_navigation_bar_height),
            context.resources.getDimensionPixelSize(R.dimen.sm_main_slider_height)
        )
        sliderView.enableScrollBar(false)
        val sliderListener: SliderListener<SliderData, LiveSliderAdapter.ViewHolder> = ShowViewInitSliderClosure(listener)
        sliderHelper = SliderHelper(sliderView, sliderListener)

        sliderView.rvSlider.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                // Pull-to-refresh is enabled only while the slider is idle, so a horizontal slider
                // drag cannot start a refresh.
                swipeRefreshLayout.isEnabled = (newState == RecyclerView.SCROLL_STATE_IDLE)
            }
        })
    }

    private fun initRvShow() {
        rvShow.layoutManager = GridLayoutManager(context, 2)
        rvShow.setHasFixedSize(true)
        rvShow.adapter = showAdapter
        // The gap is 3% of the screen width, used for both decoration arguments. For example, a
        // 1080px-wide screen gives 32.4, which truncates to 32px.
        val padding = (context.resources.displayMetrics.widthPixels * (3f / 100)).toInt()
        rvShow.addItemDecoration(BeautyItemDecoration(padding, padding))
        showAdapter.setOnItemClickListener(object : ShowAdapter.OnItemClickListener {
            override fun onItemClick(data: WsData.RoomDataItem) {
                (context as LiveActivity).apply {
                    // Clicks only open a room while this page is the activity's current view. The
                    // item is passed as a copy.
                    if (getCurrentView() !is ShowView) {
                        return
                    }
                    viewListener?.changeToViewFull("LIVE_INDEX_SHOW_ROOM", data.copy(), false)
                }
            }
        })
    }

    /**
     * Builds slider entries from the menu's type ints, skipping any that Show.getEnum does not
     * recognise. The menu is applied only if it holds a recognised non-All type, or is exactly
     * [-1]. A menu containing only the All type leaves the slider unchanged.
     */
    private fun updateMenu(menu: List<Int>, focusScrollToSelect: Boolean) {
        var isContent = false
        val sliderDataList = ArrayList<SliderData>()
        menu.forEach { typeInt ->
            Show.getEnum(typeInt)?.let { type ->
                val item = SliderData(type.type, context.getString(type.country))
                sliderDataList.add(item)
                if (typeInt != Show.All.type) isContent = true
            }
        }
        val empty = (menu.size == 1 && menu[0] == -1)
        val validTag = isContent || empty
        if (!validTag) {
            return
        }
        // The slider scrolls to the selection when forced or when the entry count changed.
        // Otherwise the entries are compared one by one: old [All, A] against new [All, B] differs
        // at index 1, so isDiff becomes true and the slider still scrolls.
        val scroll = if (focusScrollToSelect) true else sliderHelper.dataList.size != sliderDataList.size
        var isDiff = false
        if (!scroll) {
            for (i in 0 until sliderHelper.dataList.size) {
                if (sliderDataList.getOrNull(i) != sliderHelper.dataList.getOrNull(i)) {
                    isDiff = true
                    break
                }
            }
        }
        sliderHelper.updateDataList(sliderDataList)
        if (scroll || isDiff) {
            sliderHelper.dataList.indexOfFirst { it.type == selectType }.apply {
                if (this > -1) {
                    // The scroll is posted rather than run inline, so it runs on a later UI pass
                    // after updateDataList. It is skipped when the selected type is not in the new
                    // list.
                    post { sliderHelper.scrollToPosition(this) }
                }
            }
        }
    }

    private fun updateShowAdapter(index: List<Int>, data: List<WsData.RoomDataItem>, scrollToTop: Boolean) {
        // Fresh data replaces any pending refresh hint.
        viewListener?.groupRefresh?.visibility = View.GONE
        // The comparator is built from both the server's index list and the data it orders.
        val sortData = data.sortedWith(ShowViewUpdateShowAdapterInlinedSortedByClosure(index, data))
        showAdapter.update(sortData)
        // An empty result hides the grid and shows the empty group. scrollToTop applies only when
        // there are rooms.
        if (data.isNotEmpty()) {
            rvShow.visibility = View.VISIBLE
            groupEmpty.visibility = View.GONE
            if (scrollToTop) {
                rvShow.scrollToPosition(0)
            }
        } else {
            rvShow.visibility = View.GONE
            groupEmpty.visibility = View.VISIBLE
        }
    }

    fun getRsData(
        forceUpdate: Boolean = false,
        keepL: Int = 1,
        scrollToTop: Boolean = true,
        focusScrollToSelect: Boolean = false,
        refresh: Boolean = true
    ) {
        // Queued work from earlier responses is dropped before the new request goes out.
        updateEvent.clear()
        val rs = Repo.rs(FirstM(FirstMmode.Show, selectType, FirstMsort.Time, keepL))
        rs.sendPRs(
            rs.action,
            Callback.create(FirstMResp::class.java, this, null, { resp: FirstMResp ->
                doFirstM(resp, forceUpdate, scrollToTop, focusScrollToSelect, refresh)
            }, rs.timeout, rs.timeoutCb, rs.sendFailCb)
        )
    }

    /**
     * Called from onAttachedToWindow. Menu pushes go through a buffer with bufferTime 1000L and
     * arrive merged as a list. Each push only takes effect while the Show tab is the current
     * navigation item.
     */
    private fun registeredEvent() {
        val menuPush = Repo.rs()
        val menuBuffer = Repo.RsPushBuffer(menuPush.wsRepo, UpdateMenu::class.java, 1000L)
        Repo.RsPushBufferMerge(
            menuBuffer.wsRepo,
            menuBuffer.clz,
            menuBuffer.bufferTime,
            null,
            ShowViewRegisteredEventInlinedMergePDefaultClosure(Repo.RsPushBuffer.Companion)
        ).onEventP(this) { respList: List<UpdateMenuResp> ->
            (context as? LiveActivity)?.let { activity ->
                if (activity.isCurrentItem(LiveMainNavigationBar.ClickPosition.Show)) {
                    updateEvent.add(Runnable {
                        // Only the first response of the merged batch is used. If it no longer
                        // lists selectType, the filter resets to All and reloads; otherwise only
                        // the slider is rebuilt.
                        val resp = respList.first()
                        val hasContent = resp.menu.firstOrNull { item -> item == selectType }
                        if (hasContent == null) {
                            selectType = Show.All.type
                            getRsData(focusScrollToSelect = true)
                        } else {
                            updateMenu(resp.menu, focusScrollToSelect = false)
                        }
                    })
                    // While the page is held, the runnable stays queued until onPageIdle drains
                    // it.
                    if (stopUpdate) {
                        return@let
                    }
                    updateDataView()
                }
            }
        }
        val addHallPush = Repo.rs()
        val onAddHall: (AddHall) -> Unit = {
            (context as? LiveActivity)?.let { activity ->
                if (activity.isCurrentItem(LiveMainNavigationBar.ClickPosition.Show)) {
                    // A new hall only reveals the refresh hint. Rooms reload later, on
                    // pull-to-refresh or through onPageDragging.
                    updateEvent.add(Runnable {
                        viewListener?.groupRefresh?.let {
                            it.visibility = View.VISIBLE
                        }
                    })
                    if (stopUpdate) {
                        return@let
                    }
                    updateDataView()
                }
            }
        }
        val addHallCallback = ShowViewRegisteredEventInlinedOnEventClosure(onAddHall)
        Callback.create(AddHall::class.java, this, addHallCallback)
            .then(ShowViewRegisteredEventInlinedOnEventClosure2(addHallPush))
        val delHallPush = Repo.rs()
        val delHallCallback = ShowViewRegisteredEventInlinedOnEventClosure3(ShowViewRegisteredEventClosure3)
        Callback.create(DelHall::class.java, this, delHallCallback)
            .then(ShowViewRegisteredEventInlinedOnEventClosure4(delHallPush))
    }

    /**
     * Reloads with refresh=false on the UI thread. Once first data exists, this only toggles the
     * refresh hint and does not replace the list.
     */
    override fun onDataChange() {
        (context as LiveActivity).runOnUiThread {
            sliderHelper.collapse()
            getRsData(refresh = false)
        }
    }

    override fun reconnect(fromCloseAll: Boolean) {
        updateEvent.clear()
        // CstM carries 1 when fromCloseAll is true, otherwise 2. Only the fromCloseAll case waits
        // for a response, and it applies it with all flags false.
        val rs = Repo.rs(CstM(FirstMmode.Show, selectType, FirstMsort.Time, if (fromCloseAll) 1 else 2))
        if (fromCloseAll) {
            rs.sendPRs(
                rs.action,
                Callback.create(FirstMResp::class.java, this, null, { resp: FirstMResp ->
                    doFirstM(resp, false, false, false, false)
                }, rs.timeout, rs.timeoutCb, rs.sendFailCb)
            )
        } else {
            rs.sendNoCallBack()
        }
    }

    override fun maintain() {
        // During maintenance the grid only jumps to the top.
        rvShow.scrollToPosition(0)
    }

    override fun maintainOver() {
        // Afterwards the data reloads without moving the scroll position.
        getRsData(false, scrollToTop = false)
    }

    private fun doFirstM(
        resp: FirstMResp?,
        forceUpdate: Boolean,
        scrollToTop: Boolean,
        focusScrollToSelect: Boolean,
        refresh: Boolean
    ) {
        // All view work is deferred into the queue, so it runs on the UI thread and can wait while
        // the page is held.
        updateEvent.add(Runnable {
            swipeRefreshLayout.isRefreshing = false
            // A null response only stops the refresh spinner.
            if (resp == null) {
                return@Runnable
            }
            if (hasFirstData && !refresh) {
                // Already loaded: only toggle the refresh hint depending on whether online data changed
                if (resp.checkOnlineDataChange(showAdapter.getOnlineSet().toMutableSet())) {
                    viewListener?.groupRefresh?.visibility = View.VISIBLE
                } else {
                    viewListener?.groupRefresh?.visibility = View.GONE
                }
                return@Runnable
            }
            hasFirstData = true
            // If the server menu drops the current non-All type, the filter resets to All and
            // reloads with focus on the slider. The return skips both updateMenu and the adapter
            // update for this response.
            if (Show.All.type != selectType) {
                val menu = resp.menu
                if (menu != null && !menu.contains(selectType)) {
                    selectType = Show.All.type
                    getRsData(focusScrollToSelect = true)
                    return@Runnable
                }
            }
            updateMenu(resp.menu ?: emptyList(), focusScrollToSelect)
            updateShowAdapter(resp.index, resp.data, scrollToTop)
            // The lobby title collapses only for full refreshes, not for background reloads.
            if (refresh) {
                viewListener?.collapseLobbyTitle()
            }
        })
        // forceUpdate drains the queue even while the page is held.
        if (stopUpdate && !forceUpdate) {
            return
        }
        updateDataView()
    }

    override fun clickOnBackground(x: Float, y: Float) {
    }

    override fun clickOnBackgroundAtPosition(x: Float, y: Float) {
    }

    /**
     * A touch that lands within the slider's vertical span disables pager swiping, so the slider
     * keeps horizontal drags. For example, with the slider at top 200 and bottom 320, y=250
     * disables swiping. Nothing in this method enables it again.
     */
    override fun touchDownOnBackground(x: Float, y: Float) {
        val pos = sliderView.getViewPosInWindow()
        val top = pos.top
        val bottom = pos.bottom
        if (y in (top.toFloat()..bottom.toFloat())) {
            (context as LiveActivity).setViewPagerSwipeable(false)
        }
    }

    /**
     * Runs only if this is the activity's current view. It resets the filter and slider to their
     * defaults, starts a Main-dispatcher block through stateOfPromiseD, then reloads with the
     * slider focused on the selection.
     */
    override fun onPageSelected() {
        (context as? LiveActivity)?.apply {
            if (getCurrentView() !is ShowView) {
                return
            }
            selectType = Show.All.type
            sliderHelper.setToDefaultValue()
            this@ShowView.stateOfPromiseD {
                withContext(Dispatchers.Main, ShowViewOnPageSelectedClosure2x1(this@ShowView))
            }
            getRsData(focusScrollToSelect = true)
        }
    }

    override fun onPageUnSelected() {
        // The hold is set and the queue cleared before the UI reset, so responses that arrive
        // during the swipe only queue.
        stopUpdate = true
        updateEvent.clear()
        (context as LiveActivity).runOnUiThread {
            rvShow.stopScroll()
            selectType = Show.All.type
            sliderHelper.collapse()
            sliderHelper.setToDefaultValue()
            viewListener?.groupRefresh?.let {
                it.visibility = View.GONE
            }
            sliderView.rvSlider.stopScroll()
        }
    }

    /**
     * Dragging the pager while the refresh hint is visible hides the hint and queues a reload,
     * which runs on the next drain, for example onPageIdle.
     */
    override fun onPageDragging() {
        viewListener?.groupRefresh?.let {
            if (it.visibility == View.VISIBLE) {
                updateEvent.add(Runnable {
                    getRsData()
                })
                it.visibility = View.GONE
            }
        }
    }

    override fun touchDownOnBackgroundAtPosition(x: Float, y: Float) {
        touchDownOnBackground(x, y)
    }

    /**
     * Releases the hold and runs everything queued while the page was unselected or dragging.
     */
    override fun onPageIdle() {
        stopUpdate = false
        updateDataView()
    }

    override fun updateCurrentView() {
        onDataChange()
    }

    /**
     * Unlike onPageUnSelected, this clears the queue without setting stopUpdate.
     */
    override fun stopCurrentView() {
        updateEvent.clear()
        (context as? Activity)?.runOnUiThread {
            rvShow.stopScroll()
            sliderView.rvSlider.stopScroll()
        }
    }

    /**
     * Drains only when the context is a LiveActivity. A runnable that calls getRsData clears
     * updateEvent mid-drain, so anything queued behind it is dropped.
     */
    private fun updateDataView() {
        (context as? LiveActivity)?.runOnUiThread {
            val queue = updateEvent
            while (queue.isNotEmpty()) {
                queue.poll()?.run()
            }
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        registeredEvent()
    }

    /**
     * Does nothing while refreshing. Otherwise it re-applies the current start and end offsets,
     * with scale set to false.
     */
    private val checkSwipeRunnable = Runnable {
        if (swipeRefreshLayout.isRefreshing) {
            return@Runnable
        }
        val start = swipeRefreshLayout.progressViewStartOffset
        swipeRefreshLayout.setProgressViewOffset(false, start, swipeRefreshLayout.progressViewEndOffset)
    }

    fun checkSwipe() {
        // Removing before posting means repeated calls within one frame run the check only once.
        removeCallbacks(checkSwipeRunnable)
        post(checkSwipeRunnable)
    }
}
