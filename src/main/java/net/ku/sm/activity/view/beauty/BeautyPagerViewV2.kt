/*
 * Shows live beauty rooms in a vertical ViewPager2 that stays on middle page 1, with the previous
 * and next rooms on pages 0 and 2. When a swipe settles on page 0 or 2, the adapter moves one room
 * and the pager jumps back to 1 without animation. A MotionLayout slides in a hot list, filled by
 * requests and by UpdateHot pushes. RefreshLive pushes are stored as one pending Runnable and
 * applied only when the pager is idle. setViewPagerScrollLock decides when paging is allowed, and
 * a touch listener splits gestures into horizontal flings for the room and vertical page swipes;
 * most other methods forward to the adapter's current room view.
 */
package net.ku.sm.activity.view.beauty

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.res.Resources
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.motion.widget.MotionLayout
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import net.ku.ku.module.common.jobScheduler.then
import net.ku.sm.R
import net.ku.sm.SmApp
import net.ku.sm.activity.LiveActivity
import net.ku.sm.activity.TouchBgContract
import net.ku.sm.activity.ViewContract
import net.ku.sm.activity.getViewPosInWindow
import net.ku.sm.activity.view.gift.GiftTestView
import net.ku.sm.data.AccountInfo
import net.ku.sm.data.Repo
import net.ku.sm.data.SmCache
import net.ku.sm.data.TestAccount
import net.ku.sm.data.ws.response.WsData
import net.ku.sm.service.Callback
import net.ku.sm.service.push.RefreshLive
import net.ku.sm.service.push.UpdateHot
import net.ku.sm.service.req.CHot
import net.ku.sm.service.req.CTalk
import net.ku.sm.service.req.Hot
import net.ku.sm.service.resp.HotResp
import net.ku.sm.service.resp.RefreshLiveResp
import net.ku.sm.util.extensions.toPxInt
import net.ku.sm.util.hideSoftKeyboard
import net.ku.sm.util.json.gson
import net.ku.sm.util.json.toValidJson
import net.ku.sm.util.keyboard.KeyboardHeightObserver
import net.ku.sm.value.SMKey
import java.util.Date
import kotlin.math.abs

/**
 * Same text as the literal lock sources that setViewPagerScrollLock compares against
 * preLockActionFrom.
 */
private const val OnPageSelectedStart = "onPageSelectedStart"
private const val OnPageSelectedEnd = "onPageSelectedEnd"
const val FLING_PASS = 50

class BeautyPagerViewV2 constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr), KeyboardHeightObserver, TouchBgContract, BeautyPagerContract {

    /**
     * Resolved from the context on first use; used to switch to another room or full view and to
     * report reconnects.
     */
    private val viewListener: ViewContract by lazy(BeautyPagerViewV2ViewListenerClosure2(context))

    /**
     * Set when a hot-list click starts a room change; while true, hot-list clicks and RefreshLive
     * pushes are ignored and closeRvHot does not unlock paging.
     */
    private var changeRoom: Boolean = false //換房間過程中鎖住user input
    private val verticalViewPager: ViewPager2 by lazy { findViewById(R.id.verticalViewPager) }
    private val mlBeautyRoomHot: MotionLayout by lazy { findViewById(R.id.sm_ml_beauty_room_hot) }
    private val rvBeautyRoomHot: RecyclerView by lazy { findViewById(R.id.sm_rv_beauty_room_hot) }
    private val ivBeautyRoomHotCloseBg: AppCompatImageView by lazy { findViewById(R.id.sm_iv_beauty_room_hot_close_bg) }

    /**
     * The adapter locks or unlocks paging through this callback under the source "updateAdapter",
     * and gets this view as its BeautyPagerContract.
     */
    private val beautyPagerAdapter = BeautyPagerAdapter(object : BeautyPagerAdapter.OnAdapterListener {
        override fun setViewPagerScrollLock(isLock: Boolean) {
            this@BeautyPagerViewV2.setViewPagerScrollLock(isLock, "updateAdapter")
        }
    }, this)

    private val beautyHotAdapter = BeautyHotAdapter()

    /**
     * Set on ACTION_DOWN to whether the touch hit the room's chat view, re-checked on each move
     * while still true, and reset to true on every page selection.
     */
    var isTouchInChatView = true

    /**
     * Source of the current lock, or empty when unlocked; "onPageSelectedStart" means only an
     * "onPageSelectedEnd" source may change the lock.
     */
    var preLockActionFrom = ""

    /**
     * Hot-list contents saved just before the list is cleared on a room swipe; checkHotListHasNew
     * uses it as the old baseline when the list is empty.
     */
    var dataListBeforeClean = listOf<WsData.RoomDataItem>()

    init {
        LayoutInflater.from(getContext()).inflate(R.layout.sm_layout_beauty_pager_view, this)
        initView()
    }

    private fun initView() {
        verticalViewPager.apply {
            adapter = beautyPagerAdapter
            // Starting on page 1 leaves a neighbor page above and below, so swipes in either
            // direction are possible.
            offscreenPageLimit = 3
            setCurrentItem(1, false)
            // When the bottom edge moves, jumping to page 0 and back to 1 re-positions the middle
            // page; the pending removeLiveId is read first and written back after the jump, with
            // paging locked in between.
            addOnLayoutChangeListener { _, _, _, _, bottom, _, _, _, oldBottom ->
                if (bottom != oldBottom) {
                    SmApp.logger.debug("chk, onLayoutChange, bottomChanged")
                    val removeLiveId = beautyPagerAdapter.removeLiveId
                    if (removeLiveId != -1) {
                        setViewPagerScrollLock(true, "layoutChange")
                    }
                    // Progress 1.0 means the hot list is fully open; it is reopened at full
                    // progress after the jump.
                    val isHotListOpen = mlBeautyRoomHot.progress == 1.0f
                    setCurrentItem(0, false)
                    setCurrentItem(1, false)
                    if (removeLiveId != -1) {
                        beautyPagerAdapter.removeLiveId = removeLiveId
                        setViewPagerScrollLock(false, "layoutChange")
                    }
                    if (isHotListOpen) {
                        showHotListWithProgress(1.0f)
                    }
                }
            }
            registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
                override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
                    // Any paging movement collapses the gift test panel and hides the keyboard.
                    getGiftTest().collapse()
                    hideSoftKeyboard(this@BeautyPagerViewV2)
                }

                override fun onPageSelected(position: Int) {
                    closeRvHot()

                    // Page 1 selected while idle comes from the non-animated jumps back to the
                    // middle; the unlock is posted to the next frame and uses an
                    // "onPageSelectedEnd" source, which is honored only after an
                    // "onPageSelectedStart" lock.
                    if (1 == position && verticalViewPager.scrollState == ViewPager2.SCROLL_STATE_IDLE) {
                        doRefreshLiveEvent()
                        this@BeautyPagerViewV2.post { setViewPagerScrollLock(false, "onPageSelectedEnd#1") }
                    }

                    isTouchInChatView = true // reset flag
                }

                override fun onPageScrollStateChanged(state: Int) {
                    if (state == ViewPager2.SCROLL_STATE_IDLE) {
                        val currentItem = verticalViewPager.currentItem
                        // Settling on page 0 or 2 means a finished swipe: currentItem - 1 gives -1
                        // for the room above and +1 for the room below, e.g. page 2 calls
                        // changeToNextItem(1) and then jumps back to page 1.
                        if (currentItem == 0 || currentItem == 2) {
                            dataListBeforeClean = beautyHotAdapter.datas.toList()
                            cleanHotList()
                            beautyPagerAdapter.changeToNextItem(currentItem - 1)
                            verticalViewPager.setCurrentItem(1, false)
                            beautyPagerAdapter.getCurrentRoomView()?.resetGiftViewSelectedTab()
                        } else {
                            // Settling back on page 1 means the swipe bounced back; the deferred
                            // refresh runs and the settle lock is released.
                            doRefreshLiveEvent()
                            this@BeautyPagerViewV2.post { setViewPagerScrollLock(false, "onPageSelectedEnd#2") }
                        }
                    } else if (ViewPager2.SCROLL_STATE_SETTLING == state) {
                        // Settling locks paging under "onPageSelectedStart", so other lock sources
                        // cannot release it before the settle ends.
                        setViewPagerScrollLock(true, "onPageSelectedStart")
                    }
                }
            })
        }

        ivBeautyRoomHotCloseBg.apply {
            // An empty click listener makes the backdrop clickable, so taps on it are consumed
            // instead of reaching views beneath.
            setOnClickListener {}
        }

        rvBeautyRoomHot.apply {
            layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
            adapter = beautyHotAdapter
            // A 10 dp radius from the system display metrics; GradientDrawable reads the radii as
            // x/y pairs from top-left clockwise, so only the top-left corner is rounded.
            val corner = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10f, Resources.getSystem().displayMetrics)
            val radius = floatArrayOf(corner, corner, 0f, 0f, 0f, 0f, 0f, 0f)
            val bg = GradientDrawable()
            bg.setColor(ContextCompat.getColor(context, R.color.sm_color_b3000000))
            (bg.mutate() as GradientDrawable).cornerRadii = radius
            background = bg
            // Paging is locked first; a mode 3 room that differs from the current one stops the
            // current room, shows the preview, closes the list and switches by liveId after 300
            // ms, while the same room simply unlocks. Other modes open the full view of
            // "LIVE_INDEX_SPORT_ROOM" after 300 ms.
            beautyHotAdapter.setOnItemClickListener(object : BeautyHotAdapter.OnItemClickListener {
                override fun onItemClick(position: Int, dataList: List<WsData.RoomDataItem>) {
                    if (changeRoom) return
                    val data = dataList[position]
                    data.liveId?.let { liveId ->
                        val lockFrom = "changeRoomByHotList"
                        setViewPagerScrollLock(true, lockFrom)
                        if (3 == data.mode) {
                            val currentRoomView = this@BeautyPagerViewV2.beautyPagerAdapter.getCurrentRoomView()
                            currentRoomView?.liveData?.liveId?.let { currentLiveId ->
                                if (liveId != currentLiveId) {
                                    changeRoom = true
                                    this@BeautyPagerViewV2.beautyPagerAdapter.getCurrentRoomView()?.stop()
                                    (this@BeautyPagerViewV2.context as LiveActivity).showAndHideBeautyPreView(data.preview, liveId)
                                    closeRvHot()
                                    val delay = 300L
                                    // The switch is posted after closeRvHot has started the list's
                                    // closing transition.
                                    rvBeautyRoomHot.postDelayed({ viewListener.changeToViewByLiveId(liveId, data.preview, data.liveName, true, true, true) }, delay)
                                } else {
                                    setViewPagerScrollLock(false, lockFrom)
                                }
                            }
                        } else {
                            changeRoom = true
                            this@BeautyPagerViewV2.beautyPagerAdapter.getCurrentRoomView()?.stop()
                            closeRvHot()
                            val delay = 300L
                            rvBeautyRoomHot.postDelayed({ viewListener.changeToViewFull("LIVE_INDEX_SPORT_ROOM", data, false) }, delay)
                        }
                    }
                }
            })
        }
    }

    /**
     * Looked up by id on every call.
     */
    override fun getGiftTest(): GiftTestView = findViewById(R.id.sm_gift_test)

    /**
     * Registers two push handlers; called on each attach to the window.
     */
    private fun registerEvent() {
        val hotPush = Repo.rs()
        // UpdateHot text goes through toValidJson and is parsed into HotResp; parse errors are
        // logged and the push is dropped, otherwise the hot list is updated on the UI thread
        // without opening it.
        val onUpdateHot: (UpdateHot?) -> Unit = { event ->
            event?.orgString?.let { orgString ->
                val resp: HotResp? = try {
                    gson.fromJson(orgString.toValidJson(true), BeautyPagerViewV2RegisterEventInvokeInlinedFromJsonOrNullDefaultClosure1x1().type)
                } catch (e: Throwable) {
                    SmApp.logger.warn(e.message.toString())
                    null
                }
                resp?.let {
                    (context as Activity).runOnUiThread {
                        updateHotAdapter(it.data, false)
                    }
                }
            }
        }
        Callback.create(UpdateHot::class.java, this, BeautyPagerViewV2RegisterEventInlinedOnEventClosure(onUpdateHot))
            .then(BeautyPagerViewV2RegisterEventInlinedOnEventClosure2(hotPush))

        val refreshPush = Repo.rs()
        // RefreshLive pushes are dropped while a room change is in progress; a parsed push
        // replaces any pending refresh, so only the newest room list is applied.
        val onRefreshLive: (RefreshLive?) -> Unit = { event ->
            val resp = if (changeRoom) {
                null
            } else {
                event?.orgString?.let { orgString ->
                    val resp: RefreshLiveResp? = try {
                        gson.fromJson(orgString.toValidJson(true), BeautyPagerViewV2RegisterEventInvokeInlinedFromJsonOrNullDefaultClosure2x1().type)
                    } catch (e: Throwable) {
                        SmApp.logger.warn(e.message.toString())
                        null
                    }
                    resp
                }
            }

            resp?.let {
                this.refreshLiveEvent = Runnable {
                    updateRoomList(it.data)
                }
                // While the pager is moving, the refresh waits until the next idle state or page-1
                // selection runs doRefreshLiveEvent.
                if (verticalViewPager.scrollState == ViewPager2.SCROLL_STATE_IDLE) {
                    doRefreshLiveEvent()
                }
            }
        }
        Callback.create(RefreshLive::class.java, this, BeautyPagerViewV2RegisterEventInlinedOnEventClosure3(onRefreshLive))
            .then(BeautyPagerViewV2RegisterEventInlinedOnEventClosure4(refreshPush))
    }

    /**
     * At most one pending room-list refresh; a newer push overwrites an older one.
     */
    private var refreshLiveEvent: Runnable? = null

    /**
     * Runs and clears the pending refresh on the UI thread; does nothing when none is pending.
     */
    private fun doRefreshLiveEvent() {
        (context as Activity).runOnUiThread {
            refreshLiveEvent?.run()
            refreshLiveEvent = null
        }
    }

    /**
     * Rebuilds the pager's room list from a pushed list, keeping cached objects for rooms already
     * shown and keeping the current room in place even if it is missing from the push.
     */
    private fun updateRoomList(newRoomList: List<WsData.RoomDataItem>) {
        var currentPosition = beautyPagerAdapter.currentPosition
        val currentData = beautyPagerAdapter.getCurrentRoomView()?.liveData
        val dataList = beautyPagerAdapter.dataList.toList()
        val updateList = mutableListOf<WsData.RoomDataItem>()
        var index = -1

        newRoomList.forEachIndexed { i, roomData ->
            val sourceData = dataList.firstOrNull { it.liveId == roomData.liveId }
            var data: WsData.RoomDataItem? = null
            var isFromCache = false
            // Cached data is used only for rooms already in the adapter's list; new rooms use the
            // pushed item and are put in the cache under their liveId, or 0 when it is null.
            val cacheData = sourceData?.let { SmCache.beautyRoomData(it.liveId) }
            if (cacheData != null) {
                data = cacheData
                isFromCache = true
            } else {
                data = roomData
            }

            // Every room except the current one is marked live with mode 3; the current room's
            // index in the new list is remembered.
            if (roomData.liveId == currentData?.liveId) {
                index = i
            } else {
                data?.isLive = 1
                data?.mode = 3
            }
            updateList.add(data)

            if (isFromCache) {
                SmCache.updateBeautyRoomData(data)
            } else {
                SmCache.put(WsData.RoomDataItem::class.java, data?.liveId ?: 0, data)
            }
        }

        //check currentData is not in newRoomList
        if (currentData != null) {
            // The current room is not in the pushed list: it is marked closed and inserted at its
            // old position, clamped to the last index, e.g. position 5 with 3 new rooms inserts at
            // index 2; an empty list inserts at 0.
            if (-1 == index) {
                SmApp.logger.debug("updateRoomList setRemoveCurrent and roomClose liveId: ${currentData.liveId}")
                currentData.isLive = 0
                if (currentPosition >= updateList.size) {
                    currentPosition = if (updateList.isNotEmpty()) updateList.size - 1 else 0
                }
                updateList.add(currentPosition, currentData)
                currentRoomIsClose(currentData)
                index = currentPosition
            } else {
                //reset RemoveCurrent
                val removeLiveId = beautyPagerAdapter.removeLiveId
                // The current room is back in the list, so a pending removal for it is cancelled.
                if (removeLiveId == currentData.liveId) {
                    SmApp.logger.debug("updateRoomList resetRemoveCurrent index: $index, liveId: ${currentData.liveId}")
                    beautyPagerAdapter.removeLiveId = -1
                }
            }
        }

        // index stays -1 when there is no current room.
        beautyPagerAdapter.updateData(index, updateList)
    }

    internal fun updateHotAdapter(data: List<WsData.RoomDataItem>, show: Boolean = false) {
        beautyHotAdapter.update(data, show)
    }

    /**
     * When the list is showing, the hot badge follows the BeautyNewHotAtChange preference and a
     * CHot request is sent; closing is animated only when the MotionLayout is visible and an
     * immediate close was not asked for.
     */
    override fun closeRvHot(isImmediateClose: Boolean) {
        SmApp.logger.debug("closeRvHotAndCheckReload")
        if (checkRvHotIsShowing()) {
            if (SMKey.BeautyNewHotAtChange.spBoolean) beautyPagerAdapter.getCurrentRoomView()?.showOrHideHotBadge(true)
            else beautyPagerAdapter.getCurrentRoomView()?.showOrHideHotBadge(false)
            cHot()
        }
        if (!changeRoom) setViewPagerScrollLock(false, "closeRvHotAndCheckReload")

        if (mlBeautyRoomHot.visibility == View.VISIBLE && !isImmediateClose) {
            mlBeautyRoomHot.transitionToStart()
        } else {
            mlBeautyRoomHot.progress = 0f
        }
    }

    /**
     * Coordinates are in window space; a touch outside the list's bounds closes it while it is
     * showing.
     */
    override fun checkClickPosOnRvHot(x: Float, y: Float) {
        if (checkRvHotIsShowing()) {
            val pos = rvBeautyRoomHot.getViewPosInWindow()
            if (x < pos.left || x > pos.right || y < pos.top || y > pos.bottom) {
                closeRvHot()
            }
        }
    }

    /**
     * 開啟列表
     */
    override fun showHotList() {
        // Requests hot data that opens the list on response, resets to the closed state and
        // animates fully open from the top.
        getRsHotData(show = true)
        mlBeautyRoomHot.progress = 0f
        rvBeautyRoomHot.scrollToPosition(0)
        mlBeautyRoomHot.transitionToEnd()
        beautyPagerAdapter.getCurrentRoomView()?.showOrHideHotBadge(false)
    }

    /**
     * Progress is clamped to 0..1, e.g. 1.3 becomes 1; data is requested and the badge hidden only
     * when opening from fully closed, so later drag steps just move the list.
     */
    override fun showHotListWithProgress(progress: Float) {
        SmApp.logger.debug("showHotListWithProgress: $progress")
        val tmpProgress = when {
            progress < 0 -> 0f
            progress > 1 -> 1f
            else -> progress
        }
        if (mlBeautyRoomHot.progress == 0f && tmpProgress != 0f) {
            getRsHotData(show = true)
            rvBeautyRoomHot.scrollToPosition(0)
            beautyPagerAdapter.getCurrentRoomView()?.showOrHideHotBadge(false)
        }
        mlBeautyRoomHot.progress = tmpProgress
    }

    /**
     * keep is sent inside Hot with mode 3 and the current room's mode and schId; keep 0 or 1 sends
     * with a callback that runs func and uses show, and keep 0 also sends CHot when the list is
     * not showing.
     */
    private fun getRsHotData(keep: Int = 1, show: Boolean = false, func: ((HotResp) -> Unit)? = null,) {
        val data = beautyPagerAdapter.getCurrentRoomView()?.liveData
        val rs = Repo.rs(Hot(3, data?.mode, data?.schId, keep))
        // keep 2: send without waiting for a response
        if (2 != keep) {
            val callback = Callback.create(
                HotResp::class.java,
                this,
                BeautyPagerViewV2GetRsHotDataClosure(func, this, show),
                null,
                rs.timeout,
                rs.timeoutCb,
                rs.sendFailCb
            )
            rs.sendPRs(rs.action, callback)
            if (0 == keep && !checkRvHotIsShowing()) {
                cHot()
            }
        } else {
            rs.sendNoCallBack()
        }
    }

    override fun refreshHotData() {
        getRsHotData(0)
    }

    fun cleanHotList() {
        updateHotAdapter(emptyList(), false)
    }

    /**
     * Sends a CHot request whose callback has no handler, only the request's timeout and
     * send-failure callbacks.
     */
    private fun cHot() {
        val rs = Repo.rs(CHot())
        val callback = Callback.create(Any::class.java, null, null, null, rs.timeout, rs.timeoutCb, rs.sendFailCb)
        rs.sendPRs(rs.action, callback)
    }

    override fun checkRvHotIsShowing(): Boolean {
        // The list counts as showing when its left edge lies left of the screen width, so a partly
        // slid-in list also counts.
        return rvBeautyRoomHot.getViewPosInWindow().left < context.resources.displayMetrics.widthPixels
    }

    override fun setGiftTest() {
        getGiftTest().run {
            // The panel is collapsed only while it is not yet visible, then shown solely for
            // TestAccount members.
            if (visibility != View.VISIBLE) {
                collapse()
            }
            val accountInfo: AccountInfo? = SmCache.accountInfo
            visibility = if (accountInfo != null && accountInfo.memberStatus == TestAccount) View.VISIBLE else View.GONE
            setOnGiftTestListener(object : GiftTestView.OnGiftTestListener {
                override fun addTestGift(giftId: Int) {
                    beautyPagerAdapter.getCurrentRoomView()?.addTestGift(giftId)
                }
            })
        }
    }

    override fun closeFirstLoad(checkFrom: String, liveId: Int?) {
        SmApp.logger.debug("closetFirstLoad, from: $checkFrom, liveId: $liveId, ${beautyPagerAdapter.getCurrentRoomView() == null}")
        liveId?.let {
            // Only these four sources hide the preview, by passing an empty preview; other sources
            // and a null liveId do nothing.
            when (checkFrom) {
                "reConnectRoom",
                "checkIsCanWatch",
                "showLiveClose",
                "startLoadStream" -> (context as LiveActivity).showAndHideBeautyPreView("", liveId)
                else -> {}
            }
        }
    }

    override fun getHotListProgress(): Float {
        return mlBeautyRoomHot.progress
    }

    private fun leaveRoom() {
        val rs = Repo.rs(CTalk())
        val callback = Callback.create(Any::class.java, null, null, null, rs.timeout, rs.timeoutCb, rs.sendFailCb)
        // The CTalk request is handed to the chained step together with its callback.
        callback.then(BeautyPagerViewV2LeaveRoomInlinedSendCClosure(rs))
    }

    /**
     * Saved pager state; setTag restores mPosition and mDataList from it.
     */
    class StackObj(val mPosition: Int, val mDataList: List<WsData.RoomDataItem>, val mMultiMode: Boolean)

    override fun setTag(tag: Any?) {
        super.setTag(tag)
        /**
         * A StackObj tag reloads the adapter at its saved position and re-centers on page 1; other
         * tags are only stored.
         */
        when (tag) {
            is StackObj -> {
                beautyPagerAdapter.updateData(tag.mPosition, tag.mDataList)
                verticalViewPager.setCurrentItem(1, false)
            }
        }
    }

    fun reconnectRoom(fromCloseAll: Boolean, fromMaintain: Boolean = false) {
        val currentRoomView = beautyPagerAdapter.getCurrentRoomView()
        closeFirstLoad("reConnectRoom", currentRoomView?.liveData?.liveId)
        currentRoomView?.reconnectRoom(fromCloseAll, fromMaintain)

        //重連時更新熱門清單
        val reload = checkRvHotIsShowing()
        if (reload) {
            // When the list is showing it is reloaded: keep 1 waits for a response after closing
            // everything, keep 2 sends without waiting.
            getRsHotData(if (fromCloseAll) 1 else 2)
        }

        // The sub view is told whether the reconnect follows closing everything or maintenance.
        viewListener.reconnectRoomSubView(fromCloseAll || fromMaintain)
    }

    fun updateGiftView() {
        beautyPagerAdapter.getCurrentRoomView()?.updateGiftView()
    }

    fun disconnectChat() {
        beautyPagerAdapter.getCurrentRoomView()?.disconnectChat()
    }

    fun reconnectChat(scrollToBottom: Boolean) {
        beautyPagerAdapter.getCurrentRoomView()?.reconnectChat(scrollToBottom)
    }

    /**
     * Closes the list, closes everything in the room and clears chat before stopping the stream.
     */
    fun maintain() {
        closeRvHot()
        beautyPagerAdapter.getCurrentRoomView()?.closeAll()
        beautyPagerAdapter.getCurrentRoomView()?.clearChat()
        onStop()
    }

    /**
     * Runs the resume and reconnect steps with maintenance flags, so onResume skips the new-hot
     * check and chat reconnects without scrolling to the bottom.
     */
    fun maintainOver() {
        beautyPagerAdapter.getCurrentRoomView()?.closeAll(false)
        onStop()
        onResume(true)
        reconnectRoom(true, true)
        reconnectChat(false)
    }

    fun onResume(isFromMaintain: Boolean = false) {
        // Nothing is resumed while not logged in.
        if (!SmApp.isSMLogin) return
        beautyPagerAdapter.getCurrentRoomView()?.mxStreamLayout?.onResume()
        if (!isFromMaintain) checkHotListHasNew()
        // A fully open list is re-applied at 1; any other progress, even half open, is snapped
        // closed.
        if (getHotListProgress() == 1.0f) {
            showHotListWithProgress(1.0f)
        } else {
            showHotListWithProgress(0.0f)
        }
    }

    fun onStop() {
        beautyPagerAdapter.getCurrentRoomView()?.mxStreamLayout?.onStop()
        beautyPagerAdapter.getCurrentRoomView()?.onStop()
    }

    fun logout() {
        onStop()
        beautyPagerAdapter.getCurrentRoomView()?.cancelGiftMsg()
        leaveRoom()
    }

    fun dismiss() {
        beautyPagerAdapter.getCurrentRoomView()?.stop(true)
    }

    fun updateDepositPoint() {
        beautyPagerAdapter.getCurrentRoomView()?.updateDepositPoint()
    }

    override fun touchDownOnBackground(x: Float, y: Float) {
        beautyPagerAdapter.getCurrentRoomView()?.touchDownOnBackground(x, y)
    }

    override fun clickOnBackground(x: Float, y: Float) {
        beautyPagerAdapter.getCurrentRoomView()?.clickOnBackground(x, y)
    }

    fun setPlayerMute(isMute: Boolean) {
        beautyPagerAdapter.getCurrentRoomView()?.setPlayerMute(isMute)
    }

    /**
     * Returns false when there is no current room.
     */
    fun setRoomSubscribe(isSubscribe: Boolean): Boolean = beautyPagerAdapter.getCurrentRoomView()?.setRoomSubscribe(isSubscribe) ?: false

    override fun onKeyboardHeightChanged(
        height: Int,
        orientation: Int,
        isRotationChange: Boolean,
        funcionAfterChange: () -> Unit,
    ) {
        beautyPagerAdapter.getCurrentRoomView()?.onKeyboardHeightChanged(height)
        // Paging locks while the keyboard is up or the room shows inputs; isOnlyRoom is passed as
        // userInputEnabled and is true only with at most one room and the gift top background not
        // visible.
        val up = height > 0 || (beautyPagerAdapter.getCurrentRoomView()?.isShowingInputs() == true)
        val isOnlyRoom = beautyPagerAdapter.dataList.size <= 1 && beautyPagerAdapter.getCurrentRoomView()?.vGiftTopBackground?.visibility != View.VISIBLE
        setViewPagerScrollLock(up, "onKeyboardHeightChanged", isOnlyRoom)
    }

    /**
     * When true, the touch listener never enters vertical fling mode.
     */
    var lockFlingY = false

    /**
     * 鎖住ViewPager上下整頁翻動功能
     */
    override fun setViewPagerScrollLock(isLock: Boolean, from: String, userInputEnabled: Boolean) {
        SmApp.logger.debug("setViewPagerScrollLock: $isLock, from: $from, userInputEnabled: $userInputEnabled, preLockActionFrom: $preLockActionFrom")
        if (from.startsWith("onPageSelectedEnd") && preLockActionFrom != "onPageSelectedStart") return
        if (preLockActionFrom == "onPageSelectedStart" && !from.startsWith("onPageSelectedEnd")) return

        var finalLock = isLock
        var finalUserInputEnabled = userInputEnabled
        if (beautyPagerAdapter.dataList.size <= 1) {
            finalLock = true
        } else if (!finalLock && beautyPagerAdapter.getCurrentRoomView()?.checkViewPagerScrollLock() == true) {
            finalLock = true
            finalUserInputEnabled = false
        }
        verticalViewPager.isUserInputEnabled = finalUserInputEnabled
        lockFlingY = finalLock
        if (lockFlingY) {
            initGestureListener(false)
            preLockActionFrom = from
        } else {
            verticalViewPager.isUserInputEnabled = true
            initGestureListener()
            preLockActionFrom = ""
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    private fun initGestureListener(verticalScrollEnable: Boolean = true) {
        SmApp.logger.debug("initGestureListener, verticalScrollEnable: $verticalScrollEnable")
        verticalViewPager.getChildAt(0).setOnTouchListener(object : View.OnTouchListener {
            private var startX: Float? = null
            private var startY: Float? = null
            private var currentX = 0F
            private var currentY = 0F
            private var flingXMode = false
            private var flingYMode = false
            private var isPassDistance = false
            // Swipe thresholds: 50 passed through toPxInt, for each axis.
            private val swipeXMinDistance = 50.toPxInt()
            private val swipeYMinDistance = 50.toPxInt()
            private var touchDownTime = 0L
            private var hotListStartProgress = 0f

            @SuppressLint("ClickableViewAccessibility")
            override fun onTouch(v: View?, event: MotionEvent?): Boolean {
                when (event?.action) {
                    MotionEvent.ACTION_DOWN -> {
                        // Down time and starting hot-list progress are passed to the room's fling
                        // so it can judge speed and resume the list from where it was.
                        touchDownTime = Date().time
                        hotListStartProgress = getHotListProgress()
                        startX = event.x
                        startY = event.y
                        val currentView = beautyPagerAdapter.getCurrentRoomView()
                        isTouchInChatView = currentView?.isTouchInChatView(event) ?: false
                    }
                    MotionEvent.ACTION_MOVE -> {
                        // Fallback start point when this listener instance saw no ACTION_DOWN.
                        if (startX == null) startX = event.x
                        if (startY == null) startY = event.y

                        currentX = event.x
                        currentY = event.y

                        if (isTouchInChatView) {
                            val currentView = beautyPagerAdapter.getCurrentRoomView()
                            isTouchInChatView = currentView?.isTouchInChatView(event) ?: false
                        }

                        // X is decided first, so when both distances cross in the same move the
                        // gesture is horizontal; once isPassDistance is set the chosen mode stays
                        // for the rest of the gesture.
                        flingXMode = !flingYMode && (abs(currentX - (startX ?: currentX)) > swipeXMinDistance || isPassDistance)
                        flingYMode = !flingXMode && (abs(currentY - (startY ?: currentY)) > swipeYMinDistance || isPassDistance) && !lockFlingY
                        if (!verticalScrollEnable) {
                            flingYMode = false
                        }
                        SmApp.logger.debug("onMove, flingXMode: $flingXMode, flingYMode: $flingYMode, isTouchInChatView: $isTouchInChatView")

                        // Inside the chat, a vertical page swipe is allowed only when pulling down
                        // at its first item or up at its last; otherwise the move is consumed so
                        // the pager does not page.
                        if (flingYMode && isTouchInChatView) {
                            if (currentY - (startY ?: currentY) > 0 && beautyPagerAdapter.getCurrentRoomView()?.isAtChatViewFirst() == true) {    //往下滑
                                SmApp.logger.debug("onMove, rule1")
                            } else if (currentY - (startY ?: currentY) < 0 && beautyPagerAdapter.getCurrentRoomView()?.isAtChatViewLast() == true) {   //往上滑
                                SmApp.logger.debug("onMove, rule2")
                            } else {
                                flingYMode = false
                                return true
                            }
                        }
                        SmApp.logger.debug("onMove, finalFlingY = $flingYMode")
                        if (flingXMode || flingYMode) {
                            if (flingXMode && !flingYMode) {
                                // The horizontal offset goes to the room and the event is
                                // consumed, so the pager does not move vertically.
                                beautyPagerAdapter.getCurrentRoomView()?.fling(currentX - (startX ?: currentX), touchDownTime, hotListStartProgress)
                                isPassDistance = true
                                return true
                            }

                            if (flingYMode && !flingXMode) {
                                isPassDistance = true
                            }
                        } else {
                            // Below both thresholds the move is consumed; only a vertical fling
                            // returns false so the pager scrolls.
                            return true
                        }
                    }
                    MotionEvent.ACTION_UP -> {
                        flingXMode = false
                        flingYMode = false
                        startX = null
                        startY = null
                        isPassDistance = false
                        // Gesture state is reset, then the hot list and the room each finish their
                        // fling.
                        hotListOnFlingEnd()

                        val currentView = beautyPagerAdapter.getCurrentRoomView()
                        currentView?.flingEnd()
                    }
                }
                return false
            }
        })
    }

    override fun hotListOnFlingEnd() {
        val currentView = beautyPagerAdapter.getCurrentRoomView()
        // Runs only when the room is flinging the hot list; checked on the next frame so progress
        // reflects the last move.
        if (currentView?.isFlingHotList == true) {
            mlBeautyRoomHot.post {
                val isHotListOpenFlag = mlBeautyRoomHot.progress == 1.0f
                val needHideKeyboard = if (mlBeautyRoomHot.progress == 1.0f || mlBeautyRoomHot.progress == 0.0f) {
                    isHotListOpenFlag
                } else {
                    // A partly open list snaps to the nearer end, e.g. 0.7 opens fully and 0.3
                    // closes; exactly 0.5 stays put.
                    if (mlBeautyRoomHot.progress > 0.5f) {
                        mlBeautyRoomHot.transitionToEnd()
                    } else if (mlBeautyRoomHot.progress < 0.5f) {
                        mlBeautyRoomHot.transitionToStart()
                    }
                    true
                }

                if (needHideKeyboard) {
                    hideSoftKeyboard(this)
                }
            }
        }
    }

    private fun checkHotListHasNew() {
        // Requests hot data with keep 0; the response drives both the room list and the new-hot
        // badge.
        getRsHotData(0) { hotResp ->
            var oldListBase = beautyHotAdapter.datas.toList()
            // The list is empty after a room swipe clears it, so the saved snapshot serves as the
            // baseline.
            if (oldListBase.isEmpty() && dataListBeforeClean.isNotEmpty()) {
                oldListBase = dataListBeforeClean
            }
            val updateFullRoom = mutableListOf<WsData.RoomDataItem>()
            val onlyBeauty = mutableListOf<WsData.RoomDataItem>()

            // Only mode 3 rooms go to the pager's room list.
            hotResp.data.forEach { item ->
                if (item.mode == 3) onlyBeauty.add(item)
            }
            updateFullRoom.addAll(onlyBeauty)

            (context as Activity).runOnUiThread {
                updateRoomList(updateFullRoom)
            }

            // The badge is shown once, for the first item whose liveId is missing from the
            // baseline.
            for (newItem in hotResp.data.distinct()) {
                val itemInOD = oldListBase.find { it.liveId == newItem.liveId }
                if (itemInOD == null) {
                    (context as Activity).runOnUiThread {
                        beautyPagerAdapter.getCurrentRoomView()?.showOrHideHotBadge(true)
                    }
                    break
                }
            }
        }
    }

    fun notifySticker() {
        beautyPagerAdapter.getCurrentRoomView()?.notifySticker()
    }

    /**
     * Forwarded to the adapter.
     */
    override fun currentRoomIsClose(data: WsData.RoomDataItem, updateView: Boolean) {
        beautyPagerAdapter.currentRoomIsClose(data, updateView)
    }

    //===== Start Override =====
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        registerEvent()
        (context as LiveActivity).keyboardHeightProvider.setKeyboardHeightObserver(this)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        if (!viewListener.currentViewIsRoom()) leaveRoom()
        (context as LiveActivity).keyboardHeightProvider.removeKeyboardHeightObserver(this)
    }
    //===== End Override =====
}
