/*
 * Hosts a vertical ViewPager2 of live rooms that works as an endless carousel. The current room
 * sits at page 1 with its neighbours at pages 0 and 2. When a scroll settles on page 0 or 2,
 * targetIndex moves one step with wraparound and the pager jumps back to page 1 without animation.
 * A touch listener on the pager's first child decides for each gesture whether a drag is
 * horizontal (handed to the room view's fling) or vertical (left to the pager), and
 * setViewPagerScrollLock gates vertical paging through lockFlingY and the preLockActionFrom tag.
 * Pushed RefreshLive and UpdateHot events rebuild the room list and the hot list; a RefreshLive
 * that arrives mid-scroll is parked and applied once the pager is idle.
 */
package net.ku.sm.activity.view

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
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.motion.widget.MotionLayout
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.view.children
import androidx.core.view.isVisible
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
import net.ku.sm.activity.view.beauty.BeautyHotAdapter
import net.ku.sm.activity.view.beauty.BeautyViewPagerAdapter
import net.ku.sm.activity.view.gift.GiftTestView
import net.ku.sm.data.Repo
import net.ku.sm.data.SmCache
import net.ku.sm.data.TestAccount
import net.ku.sm.data.ws.response.WsData.RoomDataItem
import net.ku.sm.service.Callback
import net.ku.sm.service.push.RefreshLive
import net.ku.sm.service.push.UpdateHot
import net.ku.sm.service.req.CHot
import net.ku.sm.service.req.CTalk
import net.ku.sm.service.req.Hot
import net.ku.sm.service.resp.HotResp
import net.ku.sm.service.resp.RefreshLiveResp
import net.ku.sm.util.MxViewAnimationUtil
import net.ku.sm.util.extensions.toPxInt
import net.ku.sm.util.hideSoftKeyboard
import net.ku.sm.util.json.gson
import net.ku.sm.util.json.toValidJson
import net.ku.sm.util.keyboard.KeyboardHeightObserver
import net.ku.sm.value.SMKey
import org.slf4j.LoggerFactory
import java.util.Date
import java.util.concurrent.atomic.AtomicReference
import kotlin.math.abs

/**
 * Implements KeyboardHeightObserver so keyboard changes can lock paging, and TouchBgContract so
 * background touches are forwarded to the adapter. The context must be a LiveActivity, because
 * several casts below assume it.
 */
@SuppressLint("ViewConstructor")
class BeautyPagerView(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr), KeyboardHeightObserver, TouchBgContract {

    /**
     * With more than one room the current room is kept at page 1, and pages 0 and 2 hold the
     * previous and next rooms. Landing on either neighbour is turned back into page 1 by
     * onPageScrollStateChanged.
     */
    private val verticalViewPager: ViewPager2 by lazy { findViewById(R.id.verticalViewPager) }

    /**
     * 測試禮物登場
     */
    val giftTest: GiftTestView by lazy { findViewById(R.id.sm_gift_test) }

    /**
     * Progress 0 is treated as the hot list being closed and 1 as fully open. Values in between
     * come from a drag and are snapped to an end by hotListOnFlingEnd.
     */
    private val mlBeautyRoomHot: MotionLayout by lazy { findViewById(R.id.sm_ml_beauty_room_hot) }

    private val rvBeautyRoomHot: RecyclerView by lazy { findViewById(R.id.sm_rv_beauty_room_hot) }
    private val ivBeautyRoomHotCloseBg: AppCompatImageView by lazy { findViewById(R.id.sm_iv_beauty_room_hot_close_bg) }

    /**
     * Set once a room change starts from the hot list. While it is true, hot-list clicks and
     * RefreshLive pushes are ignored, and closeRvHot leaves the pager lock alone.
     */
    private var changeRoom: Boolean = false
    private var viewListener: ViewContract? = null
    private val logger = LoggerFactory.getLogger(javaClass)
    lateinit var beautyViewPagerAdapter: BeautyViewPagerAdapter
    private val beautyHotAdapter = BeautyHotAdapter()
    /**
     * The room list the carousel wraps around. targetIndex indexes into it and must stay below its
     * size for setFirstData in onPageSelected.
     */
    var roomDataList: List<RoomDataItem>? = null

    /**
     * Index in roomDataList of the room shown at page 1. It is mirrored into
     * SmCache.beautyPagerTarget so that setTag can restore it.
     */
    var targetIndex: Int = 0
    private var beautyHotLayoutManager: RecyclerView.LayoutManager? = null

    private val widthByPercentFull: Int by lazy(BeautyPagerViewWidthByPercentFullClosure2(context))

    /**
     * Last height reported by onKeyboardHeightChanged. A value above 0 makes setSelectedPosition
     * lock paging when there are several rooms.
     */
    var keyboardHeight: Int = 0

    /**
     * Copy of the last lock computed by setViewPagerScrollLock. The touch listener drops its
     * vertical mode while this is true.
     */
    var lockFlingY = false

    /**
     * RefreshLive held back while the pager is scrolling. Only the latest push is kept; it is
     * applied once the pager is idle again, and doRefreshLiveEvent(list) clears it.
     */
    var delayRefreshLiveEvent: RefreshLive? = null

    /**
     * Whether the current gesture began inside the room's chat view. It is re-checked on each move
     * only while still true, so within a gesture it can go from true to false but not back.
     * onPageSelected resets it to true.
     */
    var isTouchInChatView: Boolean = true
    /**
     * Source tag of the call that last set the lock, or empty when unlocked.
     * setViewPagerScrollLock uses it so that only an onPageSelectedEnd call can release a lock set
     * by onPageSelectedStart.
     */
    var preLockActionFrom = ""

    /**
     * Copy of the hot list taken just before a page change empties it, so checkHotListHasNew can
     * still compare against the old entries.
     */
    var dataListBeforeClean: List<RoomDataItem> = emptyList()

    /**
     * The order matters: the layout must be inflated before initView looks up its views. The first
     * lock runs while roomDataList is still null, so it locks.
     */
    init {
        LayoutInflater.from(context).inflate(R.layout.sm_layout_beauty_pager_view, this)
        initView()
        setViewPagerScrollLock(true, "init")
        registerEvent()
    }

    fun initView() {
        // Only a ViewContract context receives the navigation callbacks used by hot-list clicks
        // and jumpToPageByLiveId.
        if (context is ViewContract) viewListener = context as ViewContract

        beautyViewPagerAdapter = BeautyViewPagerAdapter(context, this)
        verticalViewPager.adapter = beautyViewPagerAdapter

        (context as LiveActivity).keyboardHeightProvider.setKeyboardHeightObserver(this)

        // Whenever the pager's bottom edge moves, it selects page 0 and then page 1 without
        // animation. A pending liveIdNeedRemove is saved before the two jumps and written back
        // after them, and the hot list is reopened if it was fully open before.
        verticalViewPager.addOnLayoutChangeListener { _, _, _, _, bottom, _, _, _, oldBottom ->
            if (bottom != oldBottom) {
                logger.debug("chk, onLayoutChange, bottomChanged")
                var needRemoveId = -1
                if (beautyViewPagerAdapter.liveIdNeedRemove != -1) {
                    // Locks before the jumps. The unlock afterwards happens only when a removal
                    // was pending.
                    setViewPagerScrollLock(true, "layoutChange")
                    needRemoveId = beautyViewPagerAdapter.liveIdNeedRemove
                }
                val isHotListOpen = mlBeautyRoomHot.progress == 1f
                verticalViewPager.setCurrentItem(0, false)
                verticalViewPager.setCurrentItem(1, false)
                if (needRemoveId != -1) {
                    beautyViewPagerAdapter.liveIdNeedRemove = needRemoveId
                    setViewPagerScrollLock(false, "layoutChange")
                }
                if (isHotListOpen) {
                    showHotListWithProgress(1f)
                }
            }
        }

        // nowState stays -1 until the first scroll-state change, so the first onPageSelected(1) is
        // recognised as the initial load. hasChange records that a wraparound jump was just made.
        verticalViewPager.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            var nowState = -1
            var hasChange = false

            init {
                if (verticalViewPager.offscreenPageLimit != 3) {
                    verticalViewPager.offscreenPageLimit = 3
                }
            }

            override fun onPageScrolled(
                position: Int, positionOffset: Float, positionOffsetPixels: Int
            ) {
                // Any scroll movement collapses the gift test panel and hides the soft keyboard.
                giftTest.collapse()
                hideSoftKeyboard()
            }

            override fun onPageSelected(position: Int) {
                logger.debug(
                    "onPageSelected, p:" + position + ", nowState:" + nowState +
                            ",  currentItem: " + verticalViewPager.currentItem + ", targetIndex: " + targetIndex
                )
                closeRvHot()
                // The pager is made visible only on its resting page: page 1 with several rooms,
                // or page 0 with exactly one room. setSelectedPosition hides it before it
                // re-centres.
                if ((roomDataList?.size
                        ?: 0) > 1 && position == 1
                ) verticalViewPager.visibility = VISIBLE
                else if ((roomDataList?.size
                        ?: 0) == 1 && position == 0
                ) verticalViewPager.visibility = VISIBLE

                // start first load with target beauty room
                if (-1 == nowState && position == 1) {
                    // Runs when page 1 is selected before any scroll state has been reported. It
                    // returns early, so isTouchInChatView is not reset on this path.
                    roomDataList?.let {
                        beautyViewPagerAdapter.setFirstData(it[targetIndex])
                        beautyViewPagerAdapter.setAdapterTarget(targetIndex)
                    }
                    return
                } else if (position == 1 && nowState == ViewPager2.SCROLL_STATE_IDLE) {
                    // Reached after the idle handler has jumped back to page 1. It publishes the
                    // new target, applies any parked RefreshLive, and posts the unlock so that it
                    // runs after this callback returns.
                    hasChange = false
                    SmCache.beautyPagerTarget = targetIndex
                    beautyViewPagerAdapter.setAdapterTarget(targetIndex)

                    if (delayRefreshLiveEvent != null) {
                        doRefreshLiveEvent(delayRefreshLiveEvent, true)
                    }
                    // The onPageSelectedEnd#1 tag lets setViewPagerScrollLock accept this call
                    // while the settling lock is in place.
                    post { setViewPagerScrollLock(false, "onPageSelectedEnd#1") }
                }
                isTouchInChatView = true
            }

            override fun onPageScrollStateChanged(state: Int) {
                logger.debug(
                    "PageScrollState:" + state + " :" + verticalViewPager.currentItem +
                            ", delayRefreshLiveEvent:" + (delayRefreshLiveEvent != null) +
                            ", hasChange: " + hasChange
                )
                // Stored before the state is handled, so the onPageSelected triggered by the
                // setCurrentItem(1) jump below sees the idle state.
                nowState = state
                when (state) {
                    ViewPager2.SCROLL_STATE_IDLE -> {
                        when (verticalViewPager.currentItem) {
                            0 -> {
                                // Previous room with wraparound. With 5 rooms and targetIndex 0
                                // this gives 4; otherwise it gives targetIndex - 1.
                                val newItem =
                                    if (targetIndex == 0) roomDataList?.lastIndex
                                        ?: 0 else targetIndex - 1
                                // The outgoing room is stopped and the hot list is emptied (after
                                // copying it to dataListBeforeClean). Only then does the adapter
                                // move to the new room and the pager jump back to page 1 without
                                // animation.
                                beautyViewPagerAdapter.currentRoomViewHolder?.beautyRoomView?.stop()
                                dataListBeforeClean =
                                    beautyHotAdapter.datas.toMutableList()
                                cleanHotList()
                                beautyViewPagerAdapter.setCurrentPosition(newItem)
                                targetIndex = newItem
                                hasChange = true
                                verticalViewPager.setCurrentItem(1, false)
                            }

                            2 -> {
                                // Next room with wraparound. With 5 rooms and targetIndex 4, the
                                // last index, this gives 0.
                                val newItem =
                                    if (targetIndex == roomDataList?.lastIndex) 0 else targetIndex + 1
                                beautyViewPagerAdapter.currentRoomViewHolder?.beautyRoomView?.stop()
                                dataListBeforeClean =
                                    beautyHotAdapter.datas.toMutableList()
                                cleanHotList()
                                beautyViewPagerAdapter.setCurrentPosition(newItem)
                                targetIndex = newItem
                                hasChange = true
                                verticalViewPager.setCurrentItem(1, false)
                            }

                            else -> {
                                // Settled back on page 1 without changing rooms. Any parked
                                // RefreshLive is applied (a null one does nothing) and the unlock
                                // is posted.
                                doRefreshLiveEvent(delayRefreshLiveEvent, false)
                                post { setViewPagerScrollLock(false, "onPageSelectedEnd#2") }
                            }
                        }
                    }

                    ViewPager2.SCROLL_STATE_DRAGGING -> {
                    }

                    // Settling sets the lock under the onPageSelectedStart tag. From then until an
                    // onPageSelectedEnd call arrives, setViewPagerScrollLock ignores every other
                    // caller.
                    ViewPager2.SCROLL_STATE_SETTLING -> {
                        setViewPagerScrollLock(true, "onPageSelectedStart")
                    }
                }

            }
        })

        // Setting a click listener makes this background clickable, so taps on it are consumed
        // here instead of reaching the views below. The listener itself does nothing.
        ivBeautyRoomHotCloseBg.setOnClickListener {  }

        rvBeautyRoomHot.also {
            beautyHotLayoutManager = LinearLayoutManager(it.context, RecyclerView.VERTICAL, false)
            it.layoutManager = beautyHotLayoutManager
            it.adapter = beautyHotAdapter

            // 設定左上圓角
            val gradientDrawable = GradientDrawable().apply {
                setColor(ContextCompat.getColor(it.context, R.color.sm_color_b3000000))
            }
            // The radius is 10 dp converted with the system display metrics. GradientDrawable's
            // radii array holds pairs for the top-left, top-right, bottom-right and bottom-left
            // corners, so only the top-left corner is rounded.
            val roundedRadius = TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                10f,
                Resources.getSystem().displayMetrics
            )
            val cornerRadii = floatArrayOf(
                roundedRadius, roundedRadius,
                0F, 0F,
                0F, 0F,
                0F, 0F
            )
            (gradientDrawable.mutate() as GradientDrawable).cornerRadii = cornerRadii
            it.background = gradientDrawable

            beautyHotAdapter.setOnItemClickListener(object : BeautyHotAdapter.OnItemClickListener {
                override fun onItemClick(position: Int, dataList: List<RoomDataItem>) {
                    // A room change already in progress blocks any further click. An item without
                    // a liveId is ignored before paging is locked.
                    if (changeRoom) return
                    val data = dataList[position]
                    data.liveId?.let { liveId ->
                        setViewPagerScrollLock(true, "changeRoomByHotList")
                        // A mode 3 room switches within the beauty view by liveId, but only when
                        // the current room's liveId is known and differs from it. Clicking the
                        // room already shown just unlocks paging again.
                        if (data.mode == 3) {
                            val nowRoomId =
                                beautyViewPagerAdapter.currentRoomViewHolder?.beautyRoomView?.liveData?.liveId
                            if (nowRoomId != null) {
                                if (liveId != nowRoomId) {
                                    changeRoom = true
                                    beautyViewPagerAdapter.currentRoomViewHolder?.beautyRoomView?.stop()
                                    (context as LiveActivity).showAndHideBeautyPreView(
                                        data.preview,
                                        liveId
                                    )
                                    closeRvHot()
                                    // Navigation runs 300 ms after the current room is stopped and
                                    // the hot list starts closing.
                                    rvBeautyRoomHot.postDelayed({
                                        viewListener?.changeToViewByLiveId(
                                            liveId,
                                            data.preview,
                                            data.liveName,
                                            true,
                                            true,
                                            true
                                        )
                                    }, 300)
                                } else {
                                    setViewPagerScrollLock(false, "changeRoomByHotList")
                                }
                            }
                        } else {
                            // Any other mode opens the room through changeToViewFull with the
                            // sport-room index key, also after 300 ms.
                            changeRoom = true
                            beautyViewPagerAdapter.currentRoomViewHolder?.beautyRoomView?.stop()
                            closeRvHot()
                            rvBeautyRoomHot.postDelayed({
                                viewListener?.changeToViewFull(
                                    "LIVE_INDEX_SPORT_ROOM", data, false
                                )
                            }, 300)
                        }
                    }
                }
            })
        }
    }

    /**
     * Only a StackObj tag has an effect here. It registers for RefreshLive pushes, selects the
     * position remembered in SmCache.beautyPagerTarget (or the tag's own position when that is
     * -1), and requests hot data with keep 0.
     */
    override fun setTag(tag: Any?) {
        if (tag is StackObj) {
            registRefreshEvent()
            val positionFromSmCache =
                if (SmCache.beautyPagerTarget != -1) SmCache.beautyPagerTarget else tag.mPosition
            setSelectedPosition(positionFromSmCache, tag.mDataList)
            getRsHotData(0)
        }
    }

    /**
     * Installs a fresh listener on every call, which replaces the previous listener together with
     * its gesture state. setViewPagerScrollLock calls this on every applied lock change, passing
     * false when locked.
     */
    fun initGestureListener(verticalScrollEnable: Boolean = true) {
        logger.debug("initGestureListener, verticalScrollEnable: $verticalScrollEnable")
        // Returning true from onTouch consumes the event on the pager's first child, so the pager
        // does not scroll; returning false lets the pager handle it.
        verticalViewPager.getChildAt(0).setOnTouchListener(object : OnTouchListener {
            private val swipeXMinDistance = 50.toPxInt()
            private val swipeYMinDistance = 50.toPxInt()
            private var startX: Float? = null
            private var startY: Float? = null
            private var currentX = 0f
            private var currentY = 0f

            private var flingXMode = false
            private var flingYMode = false

            private var touchDownTime = 0L
            private var hotListStartProgress = 0f
            private var isPassDistance = false

            @SuppressLint("Recycle")
            override fun onTouch(v: View?, event: MotionEvent?): Boolean {
                if (event == null) return false
                when (event.action) {
                    MotionEvent.ACTION_DOWN -> {
                        touchDownTime = Date().time
                        // Captures the hot list's progress at touch-down. It is passed unchanged
                        // to every fling call during this gesture.
                        hotListStartProgress = hotListProgress

                        startX = event.x
                        startY = event.y

                        isTouchInChatView =
                            beautyViewPagerAdapter.currentRoomViewHolder?.beautyRoomView?.isTouchInChatView(
                                event
                            ) == true
                    }

                    MotionEvent.ACTION_MOVE -> {
                        // A move with no recorded start point, such as one after ACTION_UP has
                        // reset the state, starts measuring from this point.
                        if (startX == null) {
                            startX = event.x
                        }
                        if (startY == null) {
                            startY = event.y
                        }

                        currentX = event.x
                        currentY = event.y

                        if (isTouchInChatView) {
                            isTouchInChatView =
                                beautyViewPagerAdapter.currentRoomViewHolder?.beautyRoomView?.isTouchInChatView(
                                    event
                                ) == true
                        }

                        // Whichever axis crosses its threshold first wins: each mode requires the
                        // other to be off, and once isPassDistance is set the mode that is on
                        // stays on. For example, with both thresholds at 100, a move 150 down and
                        // 20 across turns on only flingYMode.
                        flingXMode =
                            !flingYMode && ((abs(currentX - (startX ?: currentX)) > swipeXMinDistance)
                                    || isPassDistance)
                        flingYMode =
                            !flingXMode && ((abs(currentY - (startY ?: currentY)) > swipeYMinDistance) || isPassDistance)
                        // Vertical mode is also dropped while paging is locked, or when the
                        // listener was installed with vertical scrolling disabled.
                        flingYMode = !lockFlingY && flingYMode

                        if (!verticalScrollEnable) flingYMode = false

                        logger.debug("onMove, flingXMode: $flingXMode, flingYMode: $flingYMode, isTouchInChatView: $isTouchInChatView")

                        // Inside the chat view a vertical drag pages only at the chat's edge in
                        // that direction. Dragging down needs isAtChatViewFirst and dragging up
                        // needs isAtChatViewLast. A zero vertical distance, or a drag away from
                        // the edge, is consumed.
                        if (flingYMode && isTouchInChatView) {
                            if (currentY - (startY ?: currentY) > 0) {
                                if (beautyViewPagerAdapter.currentRoomViewHolder?.beautyRoomView?.isAtChatViewFirst() == true) {
                                    logger.debug("onMove, rule1")
                                } else {
                                    flingYMode = false
                                    return true
                                }
                            } else if (currentY - (startY ?: currentY) < 0) {
                                if (beautyViewPagerAdapter.currentRoomViewHolder?.beautyRoomView?.isAtChatViewLast() == true) {
                                    logger.debug("onMove, rule2")
                                } else {
                                    flingYMode = false
                                    return true
                                }
                            } else {
                                flingYMode = false
                                return true
                            }
                        }

                        logger.debug("onMove, finalFlingY = $flingYMode")

                        // A horizontal drag is handed to the room view's fling with its distance
                        // from the start point, and the event is consumed. A vertical drag falls
                        // through to return false, so the pager scrolls. A move under both
                        // thresholds is consumed, so the pager stays put.
                        if (flingXMode || flingYMode) {
                            if (flingXMode && !flingYMode) {
                                val touchMoveX = currentX - (startX ?: currentX)
                                beautyViewPagerAdapter.currentRoomViewHolder?.beautyRoomView?.fling(
                                    touchMoveX,
                                    touchDownTime,
                                    hotListStartProgress
                                )

                                // deny x and y flag both true;
                                isPassDistance = true

                                return true
                            } else if (flingYMode && !flingXMode) {
                                isPassDistance = true
                            }

                        } else {
                            return true
                        }
                    }

                    // Resets all gesture state, then lets the hot list snap and the room view
                    // finish its fling. The up event still returns false, so the pager can settle.
                    MotionEvent.ACTION_UP -> {
                        flingXMode = false
                        flingYMode = false
                        startX = null
                        startY = null
                        isPassDistance = false

                        hotListOnFlingEnd()
                        beautyViewPagerAdapter.currentRoomViewHolder?.beautyRoomView?.flingEnd()
                    }
                }
                return false
            }
        })
    }

    /**
     * The list and the target are stored, also into SmCache, even when position is out of range;
     * everything else runs only when position < dataList.size. passTarget leaves the pager where
     * it is instead of re-centring it, and isFromResumeCheck is passed through to the adapter.
     */
    fun setSelectedPosition(
        position: Int, dataList: List<RoomDataItem>,
        passTarget: Boolean = false, isFromResumeCheck: Boolean = false
    ) {
        roomDataList = dataList
        targetIndex = position
        SmCache.beautyPagerTarget = targetIndex

        if (dataList.isNotEmpty() && dataList.size > position) {
            logger.debug("setSelectedPosition: " + position + ", data: " + dataList[position].toString() + ", passTarget: " + passTarget)

            beautyViewPagerAdapter.updateAdapterList(dataList, position, passTarget, isFromResumeCheck)

            // With several rooms the lock follows the keyboard and input state, and both
            // neighbouring previews fetch their data. A single room always locks.
            if (dataList.size > 1) {
                val isVGiftTopBorderNotVisible =
                    (keyboardHeight > 0) || (beautyViewPagerAdapter.currentRoomViewHolder?.beautyRoomView?.isShowingInputs() == true)
                setViewPagerScrollLock(isVGiftTopBorderNotVisible, "setSelectionPosition")
                beautyViewPagerAdapter.preViewHolder?.beautyPreView?.getNextLiveData()
                beautyViewPagerAdapter.nextViewHolder?.beautyPreView?.getNextLiveData()
            } else {
                setViewPagerScrollLock(true, "setSelectionPosition")
            }
            verticalViewPager.offscreenPageLimit = 3

            // Full rebind: the pager is hidden, then a posted task jumps to page 1 and locks when
            // there is at most one room. onPageSelected makes the pager visible again.
            if (!passTarget) {
                beautyViewPagerAdapter.notifyDataSetChanged()

                verticalViewPager.visibility = INVISIBLE
                verticalViewPager.post {
                    logger.debug("setSelectedPosition, verticalViewPager.post, size: " + dataList.size)
                    verticalViewPager.setCurrentItem(1, false)
                    setViewPagerScrollLock(dataList.size <= 1, "setSelectionPosition")
                }

                // Shown right away when the pager is already on page 1.
                if (verticalViewPager.currentItem == 1) verticalViewPager.visibility = VISIBLE
            }
        }
    }

    fun dismiss() {
        beautyViewPagerAdapter.dismiss()
    }

    /**
     * Forwards the change to the adapter, then locks while the keyboard is up or inputs are
     * showing. User input on the pager stays on while locked only with at most one room and the
     * gift top background hidden. For example, 3 rooms and a 300 px keyboard lock the pager and
     * turn its user input off; an unlock always turns it back on.
     */
    override fun onKeyboardHeightChanged(
        height: Int, orientation: Int, isRotationChange: Boolean, functionAfterChange: () -> Unit
    ) {
        beautyViewPagerAdapter.onKeyboardHeightChange(height, orientation)

        keyboardHeight = height
        val lockView =
            (height > 0) || (beautyViewPagerAdapter.currentRoomViewHolder?.beautyRoomView?.isShowingInputs() == true)
        setViewPagerScrollLock(
            lockView,
            "onKeyboardHeightChanged",
            beautyViewPagerAdapter.dataList?.size
                ?: 0 <= 1 && beautyViewPagerAdapter.currentRoomViewHolder?.beautyRoomView?.vGiftTopBackground?.isVisible != true
        )
    }

    /**
     * While no room change is in progress, a push is applied at once if the pager is idle.
     * Otherwise it is parked in delayRefreshLiveEvent, and if the current room is missing from the
     * push, the hot list is closed and the room view's closeLive runs on the UI thread straight
     * away.
     */
    fun registRefreshEvent() {
        val rsPush = Repo.rs()
        val onRefreshLive: (RefreshLive?) -> Unit = { refreshLiveEvent ->
            if (!changeRoom) {
                val needCloseData = checkCurrentBeautyIsClose(refreshLiveEvent)
                if (verticalViewPager.scrollState == ViewPager2.SCROLL_STATE_IDLE) {
                    if (needCloseData) closeRvHot(true)
                    doRefreshLiveEvent(refreshLiveEvent, false)
                } else {
                    logger.debug("delayRefreshLiveEvent save to cache")
                    delayRefreshLiveEvent = refreshLiveEvent
                    if (needCloseData) {
                        (context as LiveActivity).runOnUiThread {
                            closeRvHot(true)
                            beautyViewPagerAdapter.currentRoomViewHolder?.beautyRoomView?.closeLive()
                        }
                    }
                }
            }
        }
        // Registers onRefreshLive for RefreshLive pushes with this view as the owner, and chains
        // the closure built from rsPush.
        Callback.create(
                RefreshLive::class.java, this,
                BeautyPagerViewRegistRefreshEventInlinedOnEventClosure(onRefreshLive)
            ).then(BeautyPagerViewRegistRefreshEventInlinedOnEventClosure2(rsPush))
    }

    /**
     * This rebuilds the room list from the pushed list. Rooms already known reuse their SmCache
     * entries. Every room is forced to live=1 and mode=3. currentRoomIndex ends up holding the index of the
     * current room in the new list.
     */
    fun doRefreshLiveEvent(dataList: List<RoomDataItem>, isChangePage: Boolean,
                           isFromResumeCheck: Boolean = false) {
        logger.debug("doRefreshLiveEvent: $dataList, isFromResumeCheck: $isFromResumeCheck")
        (context as LiveActivity).runOnUiThread {
            val halfBody = beautyViewPagerAdapter.currentRoomViewHolder?.beautyRoomView
            val newBeautyRoomList = mutableListOf<RoomDataItem>()
            // -1 in currentRoomIndex means the current room is not in the pushed list.
            val currentRoomIndex = AtomicReference<Int?>(-1)

            logger.debug("onRefreshLiveEvent, oriData: $dataList")
            // A pushed room whose liveId is already in roomDataList is replaced by the SmCache
            // object for that liveId when the cache has one. That cached object is then changed in
            // place below.
            dataList.forEachIndexed { index, roomData ->
                var addData = roomData
                var isOldRoom = false
                roomDataList?.forEach {
                    if (it.liveId == roomData.liveId) {
                        SmCache.beautyRoomData(it.liveId)?.let { oldRoomData ->
                            addData = oldRoomData
                            isOldRoom = true
                        }
                    }
                }

                // If several pushed entries match the adapter's current liveId, the last one's
                // index is kept.
                if (roomData.liveId != null && roomData.liveId == beautyViewPagerAdapter.currentLiveId) {
                    currentRoomIndex.set(index)
                }

                addData.also {
                    it.isLive = 1
                    it.mode = 3
                    newBeautyRoomList.add(it)

                    if (isOldRoom) {
                        logger.debug("onRefreshLiveEvent, addOldRoom: $it")
                        SmCache.updateBeautyRoomData(it)

                        // A returning room clears a pending removal when
                        // checkIsLiveIdNeedRemoveAfterScroll reports its liveId.
                        if (beautyViewPagerAdapter.checkIsLiveIdNeedRemoveAfterScroll(it.liveId ?: 0)) {
                            beautyViewPagerAdapter.liveIdNeedRemove = -1
                        }
                    } else {
                        logger.debug("onRefreshLiveEvent, addNewRoom: $it")
                        // A new room is cached under its liveId, or under 0 when the liveId is
                        // null.
                        SmCache.put(RoomDataItem::class.java, it.liveId ?: 0, it)
                    }
                }
            }

            // The current room is missing from the push. Its cached entry is appended with isLive
            // 0 and put in liveIdNeedRemove, and the selection moves to the last index. For
            // example, current liveId 7 with pushed liveIds 3 and 5 gives the list 3, 5, 7 and
            // index 2.
            if (currentRoomIndex.get() == -1) {
                halfBody?.liveData?.also {
                    SmCache.beautyRoomData(it.liveId)?.apply {
                        isLive = 0
                        newBeautyRoomList.add(this)
                        SmCache.updateBeautyRoomData(this)
                    }
                    currentRoomIndex.set(newBeautyRoomList.lastIndex)
                    beautyViewPagerAdapter.liveIdNeedRemove = it.liveId ?: 0
                    logger.debug("onRefreshLiveEvent, addRemoveRoom: $it")
                }

                // If halfBody has no data, currentRoomIndex stays -1 here.
                if (currentRoomIndex.get() != -1) setSelectedPosition(currentRoomIndex.get()!!, newBeautyRoomList, isChangePage)

            } else {
                // The current room is still live. A pending removal for it is cleared, and
                // passTarget true keeps the pager on its page.
                if (newBeautyRoomList[currentRoomIndex.get()!!].liveId == beautyViewPagerAdapter.currentLiveId) {
                    if (beautyViewPagerAdapter.checkIsLiveIdNeedRemoveAfterScroll(beautyViewPagerAdapter.currentLiveId)) {
                        beautyViewPagerAdapter.liveIdNeedRemove = -1
                    }

                    // On a resume check the room view gets the fresh data first. If
                    // isStartOrStoped is not true, the list is applied now. Otherwise a closure
                    // holding the index and the new list is handed to the room view's onStop.
                    if (isFromResumeCheck) {
                        halfBody?.setLiveDataIsLive(newBeautyRoomList[currentRoomIndex.get()!!])
                        if (halfBody?.isStartOrStoped() != true) {
                            setSelectedPosition(currentRoomIndex.get()!!, newBeautyRoomList, true, false)
                        } else {
                            halfBody?.onStop(
                                BeautyPagerViewDoRefreshLiveEventClosure1x3(this, currentRoomIndex, newBeautyRoomList)
                            )
                        }
                    } else {
                        setSelectedPosition(currentRoomIndex.get()!!, newBeautyRoomList, true, isFromResumeCheck)
                    }

                } else {
                    setSelectedPosition(currentRoomIndex.get()!!, newBeautyRoomList)
                }
            }
        }

        // These two lines run on the calling thread; when that is not the UI thread, they can run
        // before the block above. Hot data is requested with keep 0 only while the hot list is
        // fully closed.
        if (mlBeautyRoomHot.progress == 0f) getRsHotData(0)
        delayRefreshLiveEvent = null
    }

    /**
     * Parses the push's JSON into a RefreshLiveResp. A null event, missing JSON, or a parse
     * failure (logged as a warning) does nothing, so delayRefreshLiveEvent is left as it was.
     */
    fun doRefreshLiveEvent(refreshLiveEvent: RefreshLive?, isChangePage: Boolean) {
        logger.debug("doRefreshLiveEvent: " + refreshLiveEvent)
        refreshLiveEvent?.let {
            it.orgString?.let { json ->
                try {
                    gson.fromJson<RefreshLiveResp>(json.toValidJson(true), BeautyPagerViewClosure2().type)
                } catch (ex: Throwable) {
                    SmApp.logger.warn(ex.message.toString())
                    null
                }
            }?.let { refreshLiveResp ->
                doRefreshLiveEvent(refreshLiveResp.data, isChangePage)
            }
        }
    }

    /**
     * Returns true only when the push parses and none of its rooms matches the adapter's current
     * liveId. A null event, missing JSON or a parse failure returns false.
     */
    fun checkCurrentBeautyIsClose(refreshLiveEvent: RefreshLive?): Boolean {
        refreshLiveEvent?.let {
            it.orgString?.let { json ->
                try {
                    gson.fromJson<RefreshLiveResp>(json.toValidJson(true), BeautyPagerViewClosure().type)
                } catch (ex: Throwable) {
                    SmApp.logger.warn(ex.message.toString())
                    null
                }
            }?.let { refreshLiveResp ->
                var currentRoomIndex = -1
                refreshLiveResp.data.forEachIndexed { index, roomData ->
                    if (roomData.liveId != null && roomData.liveId == beautyViewPagerAdapter.currentLiveId) {
                        currentRoomIndex = index
                    }
                }
                return currentRoomIndex == -1
            }
        }
        return false
    }

    fun getViewPager(): ViewPager2 = verticalViewPager

    /**
     * Does nothing unless the user is logged in. It resumes the stream and checks for new hot
     * rooms unless called after maintenance. The hot list is reopened only if it was fully open;
     * any partial progress is snapped closed.
     */
    fun onResume(isFromMaintain: Boolean = false) {
        if (!SmApp.isSMLogin) return
        val viewHolder = beautyViewPagerAdapter.currentRoomViewHolder
        viewHolder?.beautyRoomView?.mxStreamLayout?.onResume()
        if (!isFromMaintain) {
            checkHotListHasNew()
        }

        if (hotListProgress == 1f) {
            showHotListWithProgress(1f)
        } else {
            showHotListWithProgress(0f)
        }
    }

    fun onStop() {
        beautyViewPagerAdapter.currentRoomViewHolder?.beautyRoomView?.also {
            it.mxStreamLayout?.onStop()
            it.onStop()
        }
    }

    /**
     * Stops playback, cancels gift messages, then leaves the room, which sends CTalk followed by
     * CHot.
     */
    fun logout() {
        onStop()
        beautyViewPagerAdapter.currentRoomViewHolder?.beautyRoomView?.cancelGiftMsg()
        leaveRoom()
    }

    /**
     * Leaves the room on detach unless the listener reports that a room view is current. A missing
     * listener also leads to leaving.
     */
    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        if (viewListener?.currentViewIsRoom() != true) {
            leaveRoom()
        }
    }

    /**
     * Sends CTalk through the chained closure, then the CHot request.
     */
    private fun leaveRoom() {
        val rs = Repo.rs(CTalk())
        Callback.create(
                Any::class.java, null,
                timeout = rs.timeout, timeoutCb = rs.timeoutCb, sendFailCb = rs.sendFailCb
            ).then(BeautyPagerViewLeaveRoomInlinedSendCClosure(rs))
        cHot()
    }

    fun updateDepositPoint() {
        beautyViewPagerAdapter.updateDepositPoint()
    }

    override fun touchDownOnBackground(x: Float, y: Float) {
        beautyViewPagerAdapter.touchDownOnBackground(x, y)
    }

    override fun clickOnBackground(x: Float, y: Float) {
        beautyViewPagerAdapter.clickOnBackground(x, y)
    }

    fun setPlayerMute(isMute: Boolean) {
        beautyViewPagerAdapter.currentRoomViewHolder?.beautyRoomView?.setPlayerMute(isMute)
    }

    fun setRoomSubscribe(isSubscribe: Boolean): Boolean =
        beautyViewPagerAdapter.currentRoomViewHolder?.beautyRoomView?.setRoomSubscribe(
            isSubscribe
        ) == true

    fun updatePrivateTime() {
        beautyViewPagerAdapter.updatePrivateTime()
    }

    fun stopCurrentView() {
        beautyViewPagerAdapter.currentRoomViewHolder?.beautyRoomView?.stop()
    }

    fun disConnectRoom() {
    }

    fun reloadCurrentView() {
        onResume()
    }

    /**
     * With the pager enabled this navigates to the beauty view, by index in roomDataList when the
     * liveId is found there and otherwise by position within hotDataList; nothing happens when
     * roomDataList is null. With the pager disabled, only hotDataList[position] is shown, so
     * position must be a valid index in hotDataList.
     */
    fun jumpToPageByLiveId(liveId: Int, position: Int, hotDataList: List<RoomDataItem>) {
        if (SmApp.isBeautyRoomPagerEnable) {
            roomDataList?.let { roomDataItems ->
                val index = roomDataItems.indexOfFirst { item -> item.liveId == liveId }
                if (index != -1) {
                    viewListener?.changeToBeautyFull(
                        "LIVE_INDEX_BEAUTY_ROOM",
                        index,
                        roomDataItems
                    )
                } else {
                    viewListener?.changeToBeautyFull(
                        "LIVE_INDEX_BEAUTY_ROOM", position, hotDataList
                    )
                }
            }
        } else {
            setSelectedPosition(0, listOf(hotDataList[position]))
        }
    }

    fun updateHotAdapter(data: List<RoomDataItem>, show: Boolean = false) {
        beautyHotAdapter.update(data, show)
    }

    /**
     * When the list is showing, the room view's hot badge follows the BeautyNewHotAtChange setting
     * and CHot is sent. Paging is unlocked unless a room change is running. A visible list
     * animates closed unless isImmediateClose is set; otherwise progress jumps straight to 0.
     */
    fun closeRvHot(isImmediateClose: Boolean = false) {
        logger.debug("closeRvHotAndCheckReload")
        if (checkRvHotIsShowing()) {
            val halfBody = beautyViewPagerAdapter.currentRoomViewHolder?.beautyRoomView
            if (SMKey.BeautyNewHotAtChange.spBoolean) {
                halfBody?.showOrHideHotBadge(true)
            } else {
                halfBody?.showOrHideHotBadge(false)
            }
            cHot()
        }
        if (!changeRoom) setViewPagerScrollLock(false, "closeRvHotAndCheckReload")

        if (mlBeautyRoomHot.isVisible && !isImmediateClose) {
            mlBeautyRoomHot.transitionToStart()
        } else {
            mlBeautyRoomHot.progress = 0f
        }
    }

    /**
     * Closes the hot list when a point in window coordinates falls outside the list's window
     * rectangle. Points exactly on an edge count as inside.
     */
    fun checkClickPosOnRvHot(x: Float, y: Float) {
        if (checkRvHotIsShowing()) {
            if (rvBeautyRoomHot.getViewPosInWindow().let {
                    (it.left > x || it.right < x ||
                            it.top > y || it.bottom < y)
                }) closeRvHot()

        }
    }

    /**
     * Requests hot data with keep 1 and show true, restarts the transition from 0 at the top of
     * the list, and hides the room's hot badge.
     */
    fun showHotList() {
        getRsHotData(1, true)

        mlBeautyRoomHot.progress = 0f
        rvBeautyRoomHot.scrollToPosition(0)
        mlBeautyRoomHot.transitionToEnd()

        beautyViewPagerAdapter.currentRoomViewHolder?.beautyRoomView?.also {
            it.showOrHideHotBadge(false)
        }
    }

    /**
     * Clamps the progress to the range 0 to 1, so 1.4 becomes 1 and -0.2 becomes 0. Opening from
     * fully closed also fetches hot data, scrolls to the top and hides the badge.
     */
    fun showHotListWithProgress(progress: Float) {
        logger.debug("showHotListWithProgress: $progress")

        var showForceAlfa = progress
        if (showForceAlfa < 0f) {
            showForceAlfa = 0f
        } else if (showForceAlfa > 1f) {
            showForceAlfa = 1f
        }
        if (mlBeautyRoomHot.progress == 0f && showForceAlfa != 0f) {
            getRsHotData(1, true)
            rvBeautyRoomHot.scrollToPosition(0)
            beautyViewPagerAdapter.currentRoomViewHolder?.beautyRoomView?.also {
                it.showOrHideHotBadge(false)
            }
        }
        mlBeautyRoomHot.progress = showForceAlfa
    }

    /**
     * Sends a Hot request for the current room's mode and schId with the given keep value. keep 2
     * is sent without any callback. Other values attach a HotResp callback built from func and
     * show, and keep 0 also sends CHot when the list is not showing.
     */
    private fun getRsHotData(
        keep: Int = 1, show: Boolean = false,
        func: ((HotResp) -> Unit)? = null
    ) {
        val halfBody = beautyViewPagerAdapter.currentRoomViewHolder?.beautyRoomView
        val liveData = halfBody?.liveData
        val rs = Repo.rs(
            Hot(3, liveData?.mode, liveData?.schId, keep)
        )
        if (2 != keep) {
            rs.sendPRs(
                rs.action,
                Callback.create(
                    HotResp::class.java, this,
                    BeautyPagerViewGetRsHotDataClosure(func, this, show),
                    timeout = rs.timeout, timeoutCb = rs.timeoutCb, sendFailCb = rs.sendFailCb
                )
            )
            if (keep == 0 && !checkRvHotIsShowing()) cHot()
        } else rs.sendNoCallBack()
    }

    fun refreshHotData() {
        getRsHotData(0)
    }

    /**
     * Empties the hot adapter with show false.
     */
    fun cleanHotList() {
        updateHotAdapter(emptyList())
    }

    /**
     * Sends CHot with a callback that carries only the request's timeout and failure handlers.
     */
    private fun cHot() {
        val rs = Repo.rs(CHot())
        rs.sendPRs(
            rs.action, Callback.create(
                Any::class.java, null,
                timeout = rs.timeout, timeoutCb = rs.timeoutCb, sendFailCb = rs.sendFailCb
            )
        )
    }

    /**
     * Registers for UpdateHot pushes. Each parsed HotResp replaces the hot list on the UI thread,
     * and a parse failure is logged and ignored.
     */
    private fun registerEvent() {
        val rsPush = Repo.rs()
        val onUpdateHot: (UpdateHot?) -> Unit = { updateHotRoom ->
            updateHotRoom?.orgString?.let {
                val hotResp = try {
                    gson.fromJson<HotResp>(
                        it.toValidJson(true),
                        BeautyPagerViewRegisterEventInvokeInlinedFromJsonOrNullDefaultClosure1x1().type
                    )
                } catch (ex: Throwable) {
                    SmApp.logger.warn(ex.message.toString())
                    null
                }
                if (hotResp != null) {
                    (context as Activity).runOnUiThread {
                        updateHotAdapter(hotResp.data)
                    }
                }
            }
        }
        Callback.create(
                UpdateHot::class.java, this,
                BeautyPagerViewRegisterEventInlinedOnEventClosure(onUpdateHot)
            ).then(BeautyPagerViewRegisterEventInlinedOnEventClosure2(rsPush))
    }

    /**
     * The list counts as showing while its left edge in window coordinates lies left of
     * widthByPercentFull.
     */
    fun checkRvHotIsShowing(): Boolean = rvBeautyRoomHot.getViewPosInWindow().left < widthByPercentFull

    val hotListProgress: Float
        get() = mlBeautyRoomHot.progress

    fun setRvHotVisibility(visibility: Int) {
        mlBeautyRoomHot.visibility = visibility
    }

    /**
     * Restores full alpha and visibility on the MotionLayout and on each of its direct children.
     */
    fun resetHotListVisibility() {
        mlBeautyRoomHot.let {
            it.alpha = 1f
            it.visibility = VISIBLE
            (it as ViewGroup).children.forEach { child ->
                child.alpha = 1f
                child.visibility = VISIBLE
            }
        }
    }

    fun setRvHotFadeIn() {
        MxViewAnimationUtil.fadeInAnimation(mlBeautyRoomHot)
    }

    fun setRvHotFadeOut() {
        MxViewAnimationUtil.fadeOutAnimation(mlBeautyRoomHot)
    }

    /**
     * Two guards protect the settling lock. An onPageSelectedEnd call is ignored unless the
     * current lock came from onPageSelectedStart, and while that lock is in place every call not
     * from onPageSelectedEnd is ignored. Each call that gets past the guards reinstalls the touch
     * listener.
     */
    fun setViewPagerScrollLock(
        isLock: Boolean, from: String,
        userInputEnabled: Boolean = true
    ) {
        logger.debug("setViewPagerScrollLock: $isLock, from: $from, userInputEnabled: $userInputEnabled, preLockActionFrom: $preLockActionFrom")

        if (from.startsWith("onPageSelectedEnd") && preLockActionFrom != "onPageSelectedStart") return
        if (preLockActionFrom == "onPageSelectedStart" && !from.startsWith("onPageSelectedEnd")) return

        // The lock is forced on with at most one room, or when the room view asks for it. For
        // example, 3 rooms with isLock false unlock unless checkViewPagerScrollLock returns true,
        // while 1 room always locks.
        val newLock =
            if (roomDataList?.size ?: 0 > 1) (isLock || beautyViewPagerAdapter.currentRoomViewHolder?.beautyRoomView?.checkViewPagerScrollLock() == true)
            else true

        lockFlingY = newLock
        verticalViewPager.isUserInputEnabled = userInputEnabled

        if (newLock) {
            initGestureListener(false)
            preLockActionFrom = from
        } else {
            // userInputEnabled only takes effect while locked; unlocking always turns user input
            // back on.
            verticalViewPager.isUserInputEnabled = true
            initGestureListener(true)
            preLockActionFrom = ""
        }
    }

    fun updateGiftView() {
        beautyViewPagerAdapter.currentRoomViewHolder?.beautyRoomView?.updateGiftView()
    }

    /**
     * closeFirstLoad runs first. After closeAll, the adapter is re-targeted at targetIndex, or at
     * 0 with at most one item. Otherwise the room view reconnects, and if the hot list is showing,
     * hot data is requested with keep 2.
     */
    fun reConnectRoom(fromCloseAll: Boolean, fromMaintain: Boolean = false) {
        closeFirstLoad("reConnectRoom")
        if (fromCloseAll) {
            if (beautyViewPagerAdapter.itemCount > 1) beautyViewPagerAdapter.setAdapterTarget(
                targetIndex, true, fromMaintain
            )
            else beautyViewPagerAdapter.setAdapterTarget(0, true, fromMaintain)
        } else {
            beautyViewPagerAdapter.currentRoomViewHolder?.beautyRoomView?.reconnectRoom()

            if (checkRvHotIsShowing()) getRsHotData(2)
        }
    }

    fun disConnectChat() {
        beautyViewPagerAdapter.currentRoomViewHolder?.beautyRoomView?.disConnectChat()
    }

    fun reConnectChat(fromCloseAll: Boolean) {
        beautyViewPagerAdapter.currentRoomViewHolder?.beautyRoomView?.reConnectChat(fromCloseAll)
    }

    fun onBackPress(): Boolean =
        beautyViewPagerAdapter.currentRoomViewHolder?.beautyRoomView?.onBackPress() == true

    /**
     * For the four listed sources, and only when the current room has a liveId, this calls
     * showAndHideBeautyPreView for that liveId with an empty preview argument. Any other source
     * does nothing.
     */
    fun closeFirstLoad(checkFrom: String) {
        logger.debug("closetFirstLoad, from: $checkFrom")
        val liveId =
            beautyViewPagerAdapter.currentRoomViewHolder?.beautyRoomView?.liveData?.liveId
        liveId?.let {
            when (checkFrom) {
                "reConnectRoom",
                "checkIsCanWatch",
                "showLiveClose",
                "startLoadStream" -> {
                    (context as LiveActivity).showAndHideBeautyPreView("", liveId)
                    return
                }

                else -> {}
            }
        }
    }

    /**
     * Closes the hot list with its animation, then closes and clears the room view, then stops it.
     */
    fun maintain() {
        closeRvHot()
        beautyViewPagerAdapter.currentRoomViewHolder?.beautyRoomView?.closeAll()
        beautyViewPagerAdapter.currentRoomViewHolder?.beautyRoomView?.clearChat()
        onStop()
    }

    /**
     * Reverses maintain in order: closeAll(false), stop, resume without the hot-list check,
     * reconnect the room as after closeAll, then reconnect the chat.
     */
    fun maintainOver() {
        beautyViewPagerAdapter.currentRoomViewHolder?.beautyRoomView?.closeAll(false)
        onStop()
        onResume(true)
        reConnectRoom(true, true)
        reConnectChat(false)
    }

    /**
     * Acts only when the room view reports that the hot list was being flung. In a posted task, a
     * list at exactly 0 or 1 stays put and counts as open only at 1. Any other progress animates
     * to the nearer end and counts as open: 0.7 goes to the end, 0.3 back to the start. The
     * keyboard is hidden when it counts as open.
     */
    fun hotListOnFlingEnd() {
        if (beautyViewPagerAdapter.currentRoomViewHolder?.beautyRoomView?.isFlingHotList() == true) {
            mlBeautyRoomHot.post {
                val newHasOpen = when (mlBeautyRoomHot.progress) {
                    1f, 0f -> {
                        mlBeautyRoomHot.progress == 1f
                    }

                    else -> {
                        when {
                            mlBeautyRoomHot.progress > 0.5f -> {
                                mlBeautyRoomHot.transitionToEnd()
                            }

                            mlBeautyRoomHot.progress < 0.5f -> {
                                mlBeautyRoomHot.transitionToStart()
                            }
                        }
                        true
                    }
                }
                if (newHasOpen) hideSoftKeyboard()
            }
        }
    }

    /**
     * Fetches hot data with keep 0 and feeds its mode 3 rooms through doRefreshLiveEvent as a
     * resume check. It shows the hot badge when any returned room is missing from the previous
     * list, and closes the live room when the current liveId is absent. For example, previous
     * rooms 1 and 2 with a response of 2 and 3: room 3 shows the badge, and a current room 1 is
     * closed.
     */
    fun checkHotListHasNew() {
        getRsHotData(0, false, { resp ->
            var showHotBadge = false
            // Falls back to the copy saved before a page change emptied the list.
            var listBeforeRefresh: List<RoomDataItem> = beautyHotAdapter.datas
            if (listBeforeRefresh.isEmpty() && dataListBeforeClean.isNotEmpty()) {
                listBeforeRefresh = dataListBeforeClean
            }

            val newData = mutableListOf<RoomDataItem>()
            newData.addAll(
                resp.data.filter {
                    it.mode == 3
                }
            )
            doRefreshLiveEvent(newData, false, true)
            var isNowLiveClose = true
            resp.data.forEach {
                if (!showHotBadge) {
                    if (listBeforeRefresh.none { roomDataItem -> roomDataItem.liveId == it.liveId }) {
                        (context as Activity).runOnUiThread {
                            beautyViewPagerAdapter.currentRoomViewHolder?.beautyRoomView?.showOrHideHotBadge(true)
                        }
                        showHotBadge = true
                    }
                }
                if (it.liveId == beautyViewPagerAdapter.currentLiveId) isNowLiveClose = false
            }
            if (isNowLiveClose) {
                (context as Activity).runOnUiThread {
                    closeRvHot(true)
                    beautyViewPagerAdapter.currentRoomViewHolder?.beautyRoomView?.closeLive()
                }
            }
        })
    }

    fun isChangeRooming() = changeRoom

    /**
     * 測試禮物設置
     */
    fun setGiftTest() {

        //還原至預設狀態
        if (giftTest.visibility != View.VISIBLE) {
            giftTest.collapse()
        }

        //是否顯示為測試會員
        giftTest.visibility =
            if (SmCache.accountInfo?.memberStatus == TestAccount) View.VISIBLE else View.GONE

        //判斷事件回傳
        giftTest.setOnGiftTestListener(object : GiftTestView.OnGiftTestListener {
            // Forwards each test gift to the current room view; nothing happens when no room view
            // is bound.
            override fun addTestGift(giftId: Int) {
                beautyViewPagerAdapter.currentRoomViewHolder?.beautyRoomView?.addTestGift(
                    giftId
                )
            }
        })
    }

    /**
     * Tag payload read by setTag, carrying the starting position and the room list to select from.
     */
    class StackObj(
        val mPosition: Int, val mDataList: List<RoomDataItem>, val mMultiMode: Boolean
    )
}
