package net.ku.sm.activity.view.showActivity

import android.app.Activity
import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import java.util.LinkedList
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import net.ku.ku.module.common.jobScheduler.stateOfPromiseD
import net.ku.ku.module.common.jobScheduler.then
import net.ku.sm.R
import net.ku.sm.activity.LiveActivity
import net.ku.sm.activity.ViewContract
import net.ku.sm.activity.view.beauty.BeautyItemDecoration
import net.ku.sm.data.Repo
import net.ku.sm.data.ws.response.WsData
import net.ku.sm.service.Callback
import net.ku.sm.service.push.AddHall
import net.ku.sm.service.push.EventAction
import net.ku.sm.service.req.CstAH
import net.ku.sm.service.req.FirstAH
import net.ku.sm.service.resp.FirstMResp
import net.ku.sm.ui.LiveMainNavigationBar
import net.ku.sm.ui.SwipeViewPagerContentLayout
import net.ku.sm.ui.banner.NewBanner
import net.ku.sm.util.ViewDataChange

/**
 * Shows a two-column grid of room items under a banner. Each data result or push becomes a
 * Runnable in updateEvent, and it only takes effect when updateDataView drains that queue on the
 * UI thread. So stopUpdate decides whether a result shows at once or waits until onPageIdle.
 */
class ShowActivityView : SwipeViewPagerContentLayout, ViewDataChange {

    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    private lateinit var nsvContent: NestedScrollView
    private lateinit var swipeRefreshLayout: SwipeRefreshLayout
    private lateinit var rvShowActivity: RecyclerView
    private lateinit var banner: NewBanner

    internal var viewListener: ViewContract? = null

    /**
     * Computed once, on first access; initBanner uses it as the banner's top margin.
     */
    private val widthByPercent3: Int by lazy(ShowActivityViewWidthByPercent3Closure2(this))
    /**
     * Set after the first full list update; after that, a result with refresh false only toggles
     * the refresh indicator and leaves the list as it is.
     */
    private var hasFirstData = false

    // Pending UI updates, flushed on the UI thread unless updates are paused
    private val updateEvent = LinkedList<Runnable>()
    /**
     * True from onPageUnSelected until onPageIdle; while it is set, queued work stays in
     * updateEvent unless the caller passes forceUpdate.
     */
    private var stopUpdate = false

    private val activityAdapter = ShowActivityAdapter()

    init {
        val thisContext = context
        // If the context does not implement ViewContract, viewListener stays null and every
        // listener call below is skipped by the safe calls.
        viewListener = thisContext as? ViewContract

        View.inflate(thisContext, R.layout.sm_layout_show_activity, this)

        initView()

        // The views must be bound by initView before this first request, because its queued
        // updates touch them; keepL 0 is passed only here, while later calls default to 1.
        getRsData(forceUpdate = true, keepL = 0)
    }

    private fun initView() {
        nsvContent = findViewById(R.id.sm_nsv_content)
        swipeRefreshLayout = findViewById(R.id.sm_swipe_refresh_layout)
        rvShowActivity = findViewById(R.id.sm_rv_show_activity)
        banner = findViewById(R.id.sm_banner)

        // Pull-to-refresh uses the defaults: keepL 1, scroll to top, and full list replacement.
        swipeRefreshLayout.setOnRefreshListener { getRsData() }

        initBanner()
        initRvSport()
    }

    private fun initBanner() {
        val layoutParams = banner.layoutParams as ConstraintLayout.LayoutParams
        layoutParams.setMargins(0, widthByPercent3, 0, 0)
        banner.layoutParams = layoutParams
        banner.notifyBannerSetChange()
    }

    private fun initRvSport() {
        rvShowActivity.setHasFixedSize(true)
        rvShowActivity.layoutManager = GridLayoutManager(rvShowActivity.context, 2)
        rvShowActivity.adapter = activityAdapter

        // Item spacing is 3 percent of screen width; for example, 1080 px gives 32.4, which is
        // truncated to 32 px for both gaps.
        val padding = rvShowActivity.context.resources.displayMetrics.widthPixels * (3 / 100F)
        val paddingInt = padding.toInt()
        rvShowActivity.addItemDecoration(BeautyItemDecoration(paddingInt, paddingInt))

        activityAdapter.setOnItemClickListener(object : ShowActivityAdapter.OnItemClickListener {
            override fun onItemClick(data: WsData.RoomDataItem) {
                // Clicks are ignored unless this view is the one currently shown; the unchecked
                // cast requires the context to be a LiveActivity.
                if ((context as LiveActivity).currentView !is ShowActivityView) return
                viewListener?.changeToViewFull("LIVE_INDEX_SHOW_ACTIVITY_ROOM", data.copy(), true)
            }
        })
    }

    fun getRsData(forceUpdate: Boolean = false, keepL: Int = 1, scrollToTop: Boolean = true, refresh: Boolean = true) {
        // Drops any updates still queued, such as a reload queued by onPageDragging, before the
        // new request is sent.
        updateEvent.clear()
        val rs = Repo.rs(FirstAH(keepL))
        rs.sendPRs(
            rs.action,
            Callback.create(
                FirstMResp::class.java, this, { resp -> doFirstAH(resp, forceUpdate, scrollToTop, refresh) },
                timeout = rs.timeout, timeoutCb = rs.timeoutCb, sendFailCb = rs.sendFailCb
            )
        )
        // The banner update is queued right away and does not wait for the room response.
        updateBanner(forceUpdate, refresh)
    }

    /**
     * Shared by getRsData and reconnect. The refresh spinner is turned off even when resp is null.
     * A refresh result replaces the list; a non-refresh result after the first data only shows or
     * hides groupRefresh.
     */
    private fun doFirstAH(resp: FirstMResp?, forceUpdate: Boolean, scrollToTop: Boolean, refresh: Boolean) {
        updateEvent.add {
            swipeRefreshLayout.isRefreshing = false

            if (resp == null) return@add

            // For example, onDataChange calls getRsData(refresh = false); once hasFirstData is
            // true, the online set is only compared and the list is not replaced.
            if (hasFirstData && !refresh) {
                if (resp.checkOnlineDataChange(activityAdapter.getOnlineSet().toMutableSet())) {
                    viewListener?.groupRefresh?.visibility = View.VISIBLE
                } else {
                    viewListener?.groupRefresh?.visibility = View.GONE
                }
                return@add
            }

            hasFirstData = true
            updateAdapter(resp.index, resp.data, scrollToTop)

            if (refresh) viewListener?.collapseLobbyTitle()
        }

        // While paused, the runnable stays queued until onPageIdle drains it, unless forceUpdate
        // is set.
        if (stopUpdate && !forceUpdate) return
        updateDataView()
    }

    private fun updateAdapter(index: List<Int>, data: List<WsData.RoomDataItem>, scrollToTop: Boolean) {
        viewListener?.groupRefresh?.visibility = View.GONE

        // The order comes from index and data through the comparator; sortedWith returns a new
        // list and leaves data unchanged.
        val list = data.sortedWith(ShowActivityViewUpdateAdapterInlinedSortedByClosure(index, data))
        activityAdapter.updateDataList(list)

        // The page scrolls inside the NestedScrollView, so that view is reset rather than the
        // RecyclerView.
        if (scrollToTop) nsvContent.scrollTo(0, 0)
    }

    /**
     * Runs on each attach to the window. An AddHall push only shows groupRefresh, and only while
     * the Activity tab is current; the list itself is not reloaded.
     */
    private fun registeredEvent() {
        val push = Repo.rs()
        val onAddHall = { _: EventAction ->
            val liveContext = context as? LiveActivity?
            if (liveContext?.isCurrentItem(LiveMainNavigationBar.ClickPosition.Activity) == true) {
                updateEvent.add { viewListener?.groupRefresh?.visibility = View.VISIBLE }
                if (!stopUpdate) updateDataView()
            }
        }
        Callback.create(AddHall::class.java, this, ShowActivityViewRegisteredEventInlinedOnEventClosure(onAddHall))
            .then(ShowActivityViewRegisteredEventInlinedOnEventClosure2(push))
    }

    fun updateBanner(forceUpdate: Boolean, reset: Boolean) {
        updateEvent.add { banner.updateDataList(reset) }

        if (stopUpdate && !forceUpdate) return
        updateDataView()
    }

    override fun onPageSelected() {
        // Continues only when the context is a LiveActivity whose current view is this one; then
        // it starts a Main-dispatcher step and sends a new request.
        val thisContext = context as? LiveActivity? ?: return
        if (thisContext.currentView !is ShowActivityView) return
        stateOfPromiseD {
            withContext(Dispatchers.Main, ShowActivityViewOnPageSelectedClosure2x1(this@ShowActivityView))
        }
        getRsData()
    }

    override fun onPageUnSelected() {
        // Anything already queued is discarded, and results that arrive later wait for onPageIdle.
        stopUpdate = true
        updateEvent.clear()
        (context as LiveActivity).runOnUiThread { viewListener?.groupRefresh?.visibility = View.GONE }
    }

    override fun onPageIdle() {
        // Runs, in arrival order, everything that was queued while paused.
        stopUpdate = false
        updateDataView()
    }

    override fun onPageDragging() {
        // If the refresh indicator was showing, dragging hides it and queues a full reload, which
        // runs when the queue is next drained, for example on onPageIdle.
        viewListener?.groupRefresh?.takeIf { it.visibility == View.VISIBLE }?.let {
            updateEvent.add { getRsData() }
            it.visibility = View.GONE
        }
    }

    override fun updateCurrentView() {
        onDataChange()
    }

    private fun updateDataView() {
        (context as? Activity?)?.runOnUiThread {
            // Work added during the drain, such as the banner update from a queued getRsData, is
            // picked up by the same loop. Nothing runs if the context is not an Activity.
            while (updateEvent.isNotEmpty()) {
                updateEvent.poll()?.run()
            }
        }
    }

    override fun onDataChange() {
        (context as? Activity?)?.runOnUiThread { getRsData(refresh = false) }
    }

    override fun reconnect(fromCloseAll: Boolean) {
        // Sends 1 after a close-all and 2 otherwise. The result is neither forced, scrolled nor a
        // refresh, so after the first data it only updates the refresh indicator.
        val rs = Repo.rs(CstAH(if (fromCloseAll) 1 else 2))
        rs.sendPRs(
            rs.action,
            Callback.create(
                FirstMResp::class.java, this, { resp -> doFirstAH(resp, false, false, false) },
                timeout = rs.timeout, timeoutCb = rs.timeoutCb, sendFailCb = rs.sendFailCb
            )
        )
    }

    override fun maintain() {
        rvShowActivity.scrollToPosition(0)
    }

    override fun maintainOver() {
        // Reloads after maintenance but keeps the current scroll position.
        getRsData(scrollToTop = false)
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        registeredEvent()
    }

    private val checkSwipeRunnable = Runnable {
        if (swipeRefreshLayout.isRefreshing) return@Runnable
        // Reapplies the current start and end offsets of the progress indicator; this is skipped
        // while a refresh is showing.
        val offset = swipeRefreshLayout.progressViewStartOffset
        swipeRefreshLayout.setProgressViewOffset(false, offset, swipeRefreshLayout.progressViewEndOffset)
    }

    fun checkSwipe() {
        // Removing the runnable before posting keeps at most one check pending.
        removeCallbacks(checkSwipeRunnable)
        post(checkSwipeRunnable)
    }

    override fun clickOnBackgroundAtPosition(x: Float, y: Float) {}
    override fun touchDownOnBackgroundAtPosition(x: Float, y: Float) {}
}
