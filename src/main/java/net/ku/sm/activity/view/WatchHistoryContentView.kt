/*
 * Shows one watch-history list as a two-column grid inside a swipe pager page, using one of three
 * adapters chosen by mode. Construction inflates the layout, wires the item clicks and requests
 * history for firstMmode. Each non-null response is cached in SmCache and queued in updateEvent as
 * a UI refresh. The queue is drained on the UI thread unless stopUpdate is set by
 * onPageUnSelected; onPageIdle clears stopUpdate and drains it. requestLock blocks new requests
 * while it is true.
 */
package net.ku.sm.activity.view

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.view.LayoutInflater
import androidx.constraintlayout.widget.Group
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import java.util.LinkedList
import net.ku.ku.module.common.util.exts.findView
import net.ku.sm.R
import net.ku.sm.activity.LiveActivity
import net.ku.sm.activity.ViewContract
import net.ku.sm.activity.view.beauty.BeautyAdapter
import net.ku.sm.activity.view.beauty.BeautyItemDecoration
import net.ku.sm.activity.view.show.ShowAdapter
import net.ku.sm.activity.view.sport.SportAdapter
import net.ku.sm.data.Repo
import net.ku.sm.data.SmCache
import net.ku.sm.data.ws.response.WsData
import net.ku.sm.service.Callback
import net.ku.sm.service.req.CstWR
import net.ku.sm.service.req.FirstWR
import net.ku.sm.service.resp.FirstWRResp
import net.ku.sm.ui.SwipeViewPagerContentLayout
import net.ku.sm.util.ViewDataChange

/**
 * Lint is suppressed because the only constructor takes firstMmode as well as a Context.
 */
@SuppressLint("ViewConstructor")
class WatchHistoryContentView(context: Context, val firstMmode: Int) :
    SwipeViewPagerContentLayout(context), ViewDataChange {
    private val smRvHistory: RecyclerView by R.id.sm_rv_history.findView()
    private val smGroupEmpty: Group by R.id.sm_group_empty.findView()
    /**
     * This is the grid spacing, 3% of the screen width truncated to an int. For example, 1080 px
     * gives 32.
     */
    private val widthByPercent3 by lazy { (context.resources.displayMetrics.widthPixels * 0.03f).toInt() }
    private val liveAdapter = BeautyAdapter()
    private val sportAdapter = SportAdapter()
    private val showAdapter = ShowAdapter()
    /**
     * While this is true, both request methods return without sending. The response callback sets
     * it, and a non-null response or a timeout clears it.
     */
    private var requestLock = false
    /**
     * While this is set, doFirstWR only queues its refresh unless it is forced.
     */
    private var stopUpdate = false
    /**
     * Pending UI refreshes. The queue is cleared before each request and on unselect, so a stale
     * refresh never runs on top of newer data.
     */
    private val updateEvent = LinkedList<Runnable>()
    /**
     * The cast throws if the context is not null and is not a ViewContract.
     */
    var viewListener: ViewContract? = (context as ViewContract?)

    /**
     * The layout must be inflated before the findView delegates or initRvHistory touch any view.
     * The first fetch is forced so it bypasses stopUpdate.
     */
    init {
        LayoutInflater.from(context).inflate(R.layout.sm_layout_watch_history_content, this)
        initRvHistory()
        getRsHistoryData(firstMmode, true, true)
    }

    private fun initRvHistory() {
        smRvHistory.setHasFixedSize(true)
        smRvHistory.layoutManager = GridLayoutManager(smRvHistory.context, 2)
        smRvHistory.addItemDecoration(
            BeautyItemDecoration(
                widthByPercent3, widthByPercent3, false
            )
        )

        liveAdapter.setOnItemClickListener(object : BeautyAdapter.OnItemClickListener {
            override fun onItemClick(position: Int, dataList: List<WsData.RoomDataItem>) {
                // Clicks are ignored unless the hosting LiveActivity is showing WatchHistoryView.
                // This assumes the context is a LiveActivity.
                if ((context as LiveActivity).currentView !is WatchHistoryView) {
                    return
                }
                // A null liveId is sent as 0.
                viewListener?.changeToViewByLiveId(
                    dataList[position].liveId ?: 0,
                    dataList[position].preview,
                    dataList[position].liveName,
                    false
                )
                // The list goes back to the top 500 ms after the view switch, while the sport and
                // show handlers reset it at once.
                smRvHistory.postDelayed({
                    (smRvHistory.layoutManager as GridLayoutManager).scrollToPositionWithOffset(
                        0, 0
                    )
                }, 500)
            }
        })

        sportAdapter.setOnItemClickListener(object : SportAdapter.OnItemClickListener {
            override fun hasUnSelect(hasUnSelect: Boolean) {
                // nothing
            }

            override fun onItemClick(data: WsData.RoomDataItem) {
                if ((context as LiveActivity).currentView !is WatchHistoryView) {
                    return
                }
                viewListener?.changeToViewFull(
                    "LIVE_INDEX_SPORT_ROOM", data
                )
                (smRvHistory.layoutManager as GridLayoutManager).scrollToPositionWithOffset(0, 0)
            }
        })

        showAdapter.setOnItemClickListener(object : ShowAdapter.OnItemClickListener {
            override fun onItemClick(data: WsData.RoomDataItem) {
                if ((context as LiveActivity).currentView !is WatchHistoryView) {
                    return
                }
                viewListener?.changeToViewFull(
                    "LIVE_INDEX_SHOW_ROOM", data
                )
                (smRvHistory.layoutManager as GridLayoutManager).scrollToPositionWithOffset(0, 0)
            }
        })
    }

    /**
     * This sends FirstWR for the mode. Its response reaches doFirstWR, where lForce decides
     * whether the refresh runs while the page is unselected.
     */
    private fun getRsHistoryData(
        mode: Int, lNeedScrollTop: Boolean, lForce: Boolean = false
    ) {
        if (requestLock) {
            return
        }
        updateEvent.clear()
        // On timeout the lock is released so a later call can retry.
        val rs1 = Repo.rs(FirstWR(mode)).timeout {
            requestLock = false
        }
        rs1.sendPRs(
            rs1.action,
            Callback.create(FirstWRResp::class.java,
                this,
                { payload ->
                    requestLock = true
                    // doFirstWR clears the lock only for a non-null payload, so a null payload
                    // leaves later requests blocked.
                    doFirstWR(payload, mode, lNeedScrollTop, lForce)
                },
                timeout = rs1.timeout,
                timeoutCb = rs1.timeoutCb,
                sendFailCb = rs1.sendFailCb)
        )
    }

    /**
     * This sends CstWR. updateMode 1 waits for a response that is handled like getRsHistoryData,
     * but is never forced.
     */
    private fun getRsHistoryDataByCst(
        mode: Int, lNeedScrollTop: Boolean, updateMode: Int = 1
    ) {
        if (requestLock) {
            return
        }
        updateEvent.clear()
        val rs1 = Repo.rs(CstWR(mode, updateMode))
        // mode 2 is sent without waiting for a response
        if (2 != updateMode) {
            val rs2 = rs1.timeout {
                requestLock = false
            }
            rs2.sendPRs(
                rs2.action,
                Callback.create(FirstWRResp::class.java,
                    this,
                    { payload ->
                        requestLock = true
                        doFirstWR(payload, mode, lNeedScrollTop, false)
                    },
                    timeout = rs2.timeout,
                    timeoutCb = rs2.timeoutCb,
                    sendFailCb = rs2.sendFailCb)
            )
        } else {
            // With no callback, doFirstWR does not run and nothing is cached or refreshed for this
            // request.
            rs1.sendNoCallBack()
        }
    }

    private fun doFirstWR(
        resp: FirstWRResp?, mode: Int, scrollToTop: Boolean, force: Boolean
    ) {
        resp?.let {
            requestLock = false
            // The cache is keyed by response class and mode. The updateRv methods read it back
            // through SmCache.liveHistoryData with the same mode number.
            SmCache.put(FirstWRResp::class.java, mode, it)
            updateEvent.add(Runnable {
                (context as Activity).runOnUiThread {
                    // Any running fling is stopped before the adapter or its data is replaced.
                    smRvHistory.stopScroll()
                    when (mode) {
                        1 -> updateRvSport(scrollToTop)
                        2 -> updateRvShow(scrollToTop)
                        3 -> updateRvLive(scrollToTop)
                    }
                }
            })
        }
        // If the page was unselected, the refresh stays queued until onPageIdle drains it.
        if (stopUpdate && !force) {
            return
        }
        updateDataView()
    }

    private fun updateRvLive(lNeedScrollTop: Boolean) {
        // The adapter is assigned only when it differs, so the same adapter is not re-attached on
        // every refresh.
        if (liveAdapter != smRvHistory.adapter) {
            smRvHistory.adapter = liveAdapter
        }
        // ifEmpty turns an empty list into null, and let returns Unit on success. So the
        // comparison with null is true only for missing or empty data, which shows the empty
        // group. A list of 4 rooms shows the grid, and an empty list shows the empty group.
        if (SmCache.liveHistoryData(3)?.data?.ifEmpty { null }?.let {
                liveAdapter.update(it)
                if (lNeedScrollTop) {
                    smRvHistory.scrollToPosition(0)
                }
                smRvHistory.visibility = VISIBLE
                smGroupEmpty.visibility = GONE
            } == null) {
            smRvHistory.visibility = GONE
            smGroupEmpty.visibility = VISIBLE
        }
    }

    private fun updateRvSport(lNeedScrollTop: Boolean) {
        if (sportAdapter != smRvHistory.adapter) {
            smRvHistory.adapter = sportAdapter
        }
        // Same pattern for the sport list, cached under mode 1.
        if (SmCache.liveHistoryData(1)?.data
                ?.ifEmpty { null }?.let {
                sportAdapter.update(it)
                if (lNeedScrollTop) {
                    smRvHistory.scrollToPosition(0)
                }
                smRvHistory.visibility = VISIBLE
                smGroupEmpty.visibility = GONE
            } == null) {
            smRvHistory.visibility = GONE
            smGroupEmpty.visibility = VISIBLE
        }
    }

    private fun updateRvShow(lNeedScrollTop: Boolean) {
        if (showAdapter != smRvHistory.adapter) {
            smRvHistory.adapter = showAdapter
        }
        // Same pattern for the show list, cached under mode 2.
        if (SmCache.liveHistoryData(2)?.data
                ?.ifEmpty { null }?.let {
                showAdapter.update(it)
                if (lNeedScrollTop) {
                    smRvHistory.scrollToPosition(0)
                }
                smRvHistory.visibility = VISIBLE
                smGroupEmpty.visibility = GONE
            } == null) {
            smRvHistory.visibility = GONE
            smGroupEmpty.visibility = VISIBLE
        }
    }

    /**
     * Every queued refresh runs on the UI thread, and poll removes each one, so each runs only
     * once.
     */
    private fun updateDataView() {
        (context as Activity).runOnUiThread {
            while (updateEvent.isNotEmpty()) {
                updateEvent.poll()?.run()
            }
        }
    }

    override fun onDataChange() {
        // nothing
    }

    override fun onPageSelected() {
        // Refetches on each selection without forcing. If stopUpdate is still set, the result
        // waits in the queue.
        getRsHistoryData(firstMmode, lNeedScrollTop = true)
    }

    override fun onPageUnSelected() {
        // Updates are paused and queued refreshes dropped, so a hidden page does not redraw.
        stopUpdate = true
        updateEvent.clear()
        smRvHistory.scrollTo(0, 0)
    }

    override fun onPageIdle() {
        // Resumes updates and applies any refresh queued while paused.
        stopUpdate = false
        updateDataView()
    }

    override fun onPageDragging() {
        // nothing
    }

    override fun clickOnBackgroundAtPosition(x: Float, y: Float) {
        // nothing
    }

    override fun touchDownOnBackgroundAtPosition(x: Float, y: Float) {
        // nothing
    }

    override fun reconnect(fromCloseAll: Boolean) {
        // fromCloseAll uses updateMode 1, which waits for and applies a response. Otherwise
        // updateMode 2 sends without a callback.
        getRsHistoryDataByCst(
            firstMmode,
            lNeedScrollTop = false,
            if (fromCloseAll) 1 else 2
        )
    }

    override fun maintain() {
        smRvHistory.scrollToPosition(0)
    }

    override fun maintainOver() {
        // After maintenance the list is refetched, keeping the current scroll position.
        getRsHistoryData(firstMmode, lNeedScrollTop = false)
    }
}
