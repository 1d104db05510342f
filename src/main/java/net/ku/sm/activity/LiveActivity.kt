/*
 * Hosts the live lobby: a swipeable pager of lobby pages with three stacked overlay containers
 * above it (second, room, full), each driven by a ViewChangeHelper, and a maintain view that
 * overrides them all. getCurrentView picks the front-most view in the order maintain, full, room,
 * second, pager, and the back, touch, lifecycle and push handlers dispatch to that view by its
 * type. Navigation runs through changeSecondView, changeFullView, changeBeautyFullView and
 * changeViewByLiveId. These are gated by actionLock and often wait for a Repo request before
 * swapping views. registerRsEvent subscribes to websocket pushes such as domains, maintenance,
 * bans, gift combos and reconnects. applyFirstInfo builds the lobby pager once first info arrives.
 */
package net.ku.sm.activity

import android.app.Dialog
import android.content.Context
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.content.res.Resources
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.os.SystemClock
import android.util.TypedValue
import android.view.MotionEvent
import android.view.Surface
import android.view.View
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.SearchView
import android.widget.Space

import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.helper.widget.Layer
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Group
import androidx.core.content.ContextCompat
import androidx.core.view.get
import androidx.viewpager.widget.ViewPager

import com.bumptech.glide.Glide

import java.io.File
import java.util.Date
import java.util.concurrent.atomic.AtomicReference

import kotlin.math.abs

import kotlinx.coroutines.Deferred
import kotlinx.coroutines.awaitAll

import net.ku.ku.module.common.appstate.ActivityPresenter
import net.ku.ku.module.common.jobScheduler.then
import net.ku.ku.module.common.util.ClickType
import net.ku.ku.module.common.util.OnCustomClickListener
import net.ku.ku.module.common.util.exts.findViewA
import net.ku.ku.module.common.util.setCustomClickListener
import net.ku.sm.R
import net.ku.sm.SmApp
import net.ku.sm.activity.view.BeautyView
import net.ku.sm.activity.view.LikeBeautyView
import net.ku.sm.activity.view.LiveSearchView
import net.ku.sm.activity.view.WatchHistoryView
import net.ku.sm.activity.view.alliance.AllianceListView
import net.ku.sm.activity.view.beauty.BeautyPagerViewV2
import net.ku.sm.activity.view.beautyInroduction.BeautyIntroductionViewV2
import net.ku.sm.activity.view.giftRecord.GiftRecordView
import net.ku.sm.activity.view.maintain.MaintainView
import net.ku.sm.activity.view.rank.RankView
import net.ku.sm.activity.view.schedule.ScheduleView
import net.ku.sm.activity.view.show.ShowRoomCloseView
import net.ku.sm.activity.view.show.ShowView
import net.ku.sm.activity.view.showActivity.ShowActivityView
import net.ku.sm.activity.view.sport.SportRoomView
import net.ku.sm.activity.view.sport.SportView
import net.ku.sm.activity.view.talk.OnStickerListener
import net.ku.sm.activity.view.talk.StickerHelper
import net.ku.sm.api.SmApiRequest
import net.ku.sm.api.req.CoinType
import net.ku.sm.api.resp.GetFirstInfoResp
import net.ku.sm.data.Repo
import net.ku.sm.data.SmCache
import net.ku.sm.data.putGiftMap
import net.ku.sm.data.refreshStickerCache
import net.ku.sm.data.ws.response.WsData
import net.ku.sm.dialog.MessageDialog
import net.ku.sm.dialog.SelectHeadDialog
import net.ku.sm.service.Callback
import net.ku.sm.service.push.AddD
import net.ku.sm.service.push.AddGC
import net.ku.sm.service.push.AddInfo
import net.ku.sm.service.push.AddLive
import net.ku.sm.service.push.Ban
import net.ku.sm.service.push.CWsNoCon
import net.ku.sm.service.push.CWsNoCon2Establish
import net.ku.sm.service.push.CheckLS
import net.ku.sm.service.push.CheckSN
import net.ku.sm.service.push.DelD
import net.ku.sm.service.push.Maintain
import net.ku.sm.service.push.MaintainOver
import net.ku.sm.service.push.PWsNoCon
import net.ku.sm.service.push.PWsNoCon2Establish
import net.ku.sm.service.push.UnKnow
import net.ku.sm.service.push.UpdateB
import net.ku.sm.service.push.UpdateD
import net.ku.sm.service.push.UpdateDI
import net.ku.sm.service.push.UpdateGC
import net.ku.sm.service.req.CheckLive
import net.ku.sm.service.req.FirstAR
import net.ku.sm.service.req.FirstLive
import net.ku.sm.service.req.FirstRoom
import net.ku.sm.service.req.GetDI
import net.ku.sm.service.req.LiveList
import net.ku.sm.service.req.Version
import net.ku.sm.service.resp.AddLiveResp
import net.ku.sm.service.resp.CheckLiveResp
import net.ku.sm.service.resp.CheckSNResp
import net.ku.sm.service.resp.DelDomainResp
import net.ku.sm.service.resp.DomainResp
import net.ku.sm.service.resp.FirstLiveResp
import net.ku.sm.service.resp.FirstRoomResp
import net.ku.sm.service.resp.GetDIResp
import net.ku.sm.service.resp.LiveListResp
import net.ku.sm.service.resp.VersionResp
import net.ku.sm.ui.LiveMainFooterBar
import net.ku.sm.ui.LiveMainNavigationBar
import net.ku.sm.ui.SwipeViewPager
import net.ku.sm.ui.transferDialog.BaseSMTransferData
import net.ku.sm.ui.transferDialog.BaseSMTransferDialog
import net.ku.sm.ui.transferDialog.OnBaseSMTransferListener
import net.ku.sm.util.AndroidBug5497Workaround
import net.ku.sm.util.ViewChangeHelper
import net.ku.sm.util.ViewDataChange
import net.ku.sm.util.extensions.ViewGroupExtensions.Companion.getCurrentView
import net.ku.sm.util.extensions.mergePath
import net.ku.sm.util.extensions.touchChangeSetting
import net.ku.sm.util.glide.ImgHostUrl
import net.ku.sm.util.hideSoftKeyboard
import net.ku.sm.util.json.gson
import net.ku.sm.util.json.toValidJson
import net.ku.sm.util.keyboard.KeyboardHeightProvider
import net.ku.sm.util.login.SmMasterEvent
import net.ku.sm.util.onDataChange
import net.ku.sm.value.LiveTag
import net.ku.sm.value.SMCacheFile
import net.ku.sm.value.SMKey
import net.ku.sm.window.MemberWindow

import org.slf4j.Logger
import org.slf4j.LoggerFactory

/**
 * Intent extra key read in getTransferDialogClass as a Parcelable BaseSMTransferData; the string
 * literal used there must stay equal to this value.
 */
const val ARG_TRANSFER_DIALOG_KEY = "ARG_TRANSFER_DIALOG_KEY"
/**
 * Intent extra key for the entrance type Int read in onCreate. When extras exist but lack the key,
 * Bundle.getInt yields 0; the fallback 1 applies only when there are no extras at all.
 */
const val ARG_ENTRANCE_TYPE_KEY = "ARG_ENTRANCE_TYPE_KEY"
const val ARG_LOGIN_UTIL_KEY = "ARG_LOGIN_UTIL_KEY"

/**
 * 最外層的Activity
 */
class LiveActivity :
    BaseActivity(),
    ViewContract, OnStickerListener {
    val logger: Logger = LoggerFactory.getLogger(this::class.java)

    /**
     * Built by reflection in initTransferDialog from the class carried in the intent. It stays
     * null when the intent has no transfer data, which is why every use goes through a safe call.
     */
    var transferDialog: BaseSMTransferDialog? = null
    private val lobbyViewPager: SwipeViewPager by findViewA(R.id.lobbyViewPager)
    private val liveNavigation: LiveMainNavigationBar by findViewA(R.id.sm_live_navigation)
    /**
     * Hidden after a refresh click and exposed to views as groupRefresh.
     */
    internal val lobbyGroupRefresh: Group by findViewA(R.id.sm_group_refresh)

    /**
     * Assigned in onCreate by initKeyboarHeightProvider. onWindowFocusChanged and onDestroy use it
     * without a check, so they rely on onCreate having run first.
     */
    lateinit var keyboardHeightProvider: KeyboardHeightProvider

    /**
     * Created in initSelectHeadDialog. dismissAllWindowAndDialog leaves it open when called with
     * fromMtOver = true.
     */
    internal var selectHeadDialog: SelectHeadDialog? = null
    /**
     * The single message dialog reused by every showMsg call. Once its isLogout flag is true,
     * later messages are dropped and the Maintain push is ignored.
     */
    internal var smMsgDialog: MessageDialog? = null
    /**
     * While true, changeToViewFull, changeViewByLiveId, the passCheckLive path and search requests
     * return at once. setActionLock also disables pager swiping while it is set. Request timeouts
     * and send failures, footer clicks, back, dismissAllWindowAndDialog (when the member window is
     * open) and onDestroy release it.
     */
    internal var actionLock: Boolean = false
    /**
     * Set when a room navigation starts. While it is true, setViewPagerSwipeable does nothing.
     * Only setActionLock(..., swipeable = true) clears it.
     */
    private var isChangeViewing = false
    /**
     * Becomes true once the finger has moved more than 100 px on either axis since ACTION_DOWN. It
     * stays true until the next down and suppresses background-click handling on ACTION_UP.
     */
    private var isOverTouch = false
    /**
     * Toggled by onPause and onResume. While it is true, setRotation ignores updates, so
     * currentRotation keeps the value it had when the activity paused.
     */
    private var isPaused = false
    /**
     * Down coordinates recorded on ACTION_DOWN, used by ACTION_MOVE to compute the 100 px
     * threshold.
     */
    private var touchDownX: Float = 0f
    private var touchDownY: Float = 0f


    /**
     * 跳轉至 世界聯盟 頁面
     */
    private val mlAlliance: AllianceListView by findViewA(R.id.sm_ml_alliance)

    /**
     * 全螢幕彈窗頁容器
     */
    private val liveSecondContainer: FrameLayout by findViewA(R.id.sm_live_second_container)

    /**
     * Footer tabs; its selection is kept in step with the front container through
     * changeFooterSelectByLiveTag.
     */
    internal val liveFooter: LiveMainFooterBar by findViewA(R.id.sm_live_footer)

    /**
     * 全螢幕直播間容器
     */
    internal val liveRoomContainer: FrameLayout by findViewA(R.id.sm_live_room_container)
    /**
     * The top overlay container. Views here, such as the introduction page, cover the room
     * container, so onBackPressed and getCurrentView check it first.
     */
    private val liveFullContainer: FrameLayout by findViewA(R.id.sm_live_full_container)

    /**
     * 首次彈窗顯示預覽圖容器
     */
    internal val ivFirstLoad: AppCompatImageView by findViewA(R.id.sm_iv_first_load)

    /**
     * When visible it counts as the current view ahead of every container, and back goes straight
     * to the framework's default handling.
     */
    internal val maintainView: MaintainView by findViewA(R.id.sm_maintain_view)

    /**
     * The three helpers wrap the three overlay containers. Calling removeAllViews on all three
     * returns the screen to the lobby pager.
     */
    private val fullViewHelper: ViewChangeHelper by lazy {
        ViewChangeHelper(liveFullContainer)
    }

    private val roomViewHelper: ViewChangeHelper by lazy {
        ViewChangeHelper(liveRoomContainer)
    }

    private val secondViewHelper: ViewChangeHelper by lazy {
        ViewChangeHelper(liveSecondContainer)
    }

    /**
     * Built at construction with this activity. onCreate registers it with SmApp before any other
     * initialisation step runs.
     */
    val presenter = LiveActivityPresenter(this)

    /**
     * Delegates derived from the presenter at construction and handed to the base class through
     * getActivityPresenterDelegates.
     */
    private val activityPresenterDelegates: Array<ActivityPresenter<*>> =
        initLifecycleDelegates(presenter)

    override fun getActivityPresenterDelegates() = activityPresenterDelegates

    /**
     * Connects the top navigation bar: tab taps return to the lobby, search opens the search page,
     * and back reuses onBackPressed.
     */
    private fun initHomeNavigationBar() {
        liveNavigation.setOnItemClickListener(object :
            LiveMainNavigationBar.ItemClickListener {
            override fun onItemClick(
                position: LiveMainNavigationBar.ClickPosition,
                focusChange: Boolean
            ) {
                // All three overlay containers are emptied first, so the pager becomes the current
                // view again before the page switch.
                secondViewHelper.removeAllViews()
                roomViewHelper.removeAllViews()
                fullViewHelper.removeAllViews()
                val lobbyPosition = getLobbyPosition(position)
                // The page changes only when the tab maps to a different index or focusChange is
                // set. Re-tapping the current tab asks the adapter to updateView that page
                // instead.
                if (lobbyPosition != lobbyViewPager.currentItem || focusChange) {
                    lobbyViewPager.setCurrentItem(lobbyPosition)
                } else {
                    (lobbyViewPager.adapter as SwipeViewPagerAdapter).updateView(lobbyPosition)
                }

                // After any lobby tab tap the footer is reset to the beauty entry, whatever tab
                // was chosen.
                liveFooter.changeFooterSelectByLiveTag("LIVE_INDEX_BEAUTY")
            }

            override fun onItemSearch(text: String) {
                // Search is ignored while another navigation holds actionLock.
                if (actionLock) return
                changeSecondView("LIVE_INDEX_SEARCH", text)
            }

            override fun onItemBack(context: Context) {
                onBackPressed()
            }

            override fun onClickSearch() {
                mlAlliance.transitionToStart()
            }
        })
    }

    /**
     * Connects the footer tabs. The four page tabs release actionLock and close the member window
     * after switching; the more tab toggles the member window instead.
     */
    private fun initFooterBar() {
        liveFooter.setItemClickListener(object :
            LiveMainFooterBar.OnItemClickListener {
            override fun lifeClick() {
                // The life tab returns to the Beauty lobby tab through the navigation bar rather
                // than opening an overlay page.
                liveNavigation.changePage(LiveMainNavigationBar.ClickPosition.Beauty)
                setActionLock(false)
                memberWindow.dismiss()
            }

            override fun likeClick() {
                changeSecondView("LIVE_INDEX_LIKE")
                setActionLock(false)
                memberWindow.dismiss()
            }

            override fun rankClick() {
                changeSecondView("LIVE_INDEX_RANK", RankView.RankType.Popularity)
                setActionLock(false)
                memberWindow.dismiss()
            }

            override fun scheduleClick() {
                changeSecondView("LIVE_INDEX_SCHEDULE")
                setActionLock(false)
                memberWindow.dismiss()
            }

            override fun moreClick(v: View) {
                // Locks navigation when the member window is not yet showing and unlocks it when
                // it already is. The deposit point refresh is requested on every tap before show
                // is called.
                setActionLock(memberWindow.isShowing.not())
                presenter.refreshDepositPoint()
                memberWindow.show(v)
            }
        })
    }

    /**
     * First access builds the window and hands presenter.activityCall a closure bound to both the
     * window and this activity. dismissAllWindowAndDialog touches it, so in practice it is built
     * on the first navigation.
     */
    internal val memberWindow: MemberWindow by lazy {
        MemberWindow(this, LiveActivityMemberWindowClosure2x1(this)).apply {
            presenter.activityCall(LiveActivityMemberWindowClosure2x2x1(this, this@LiveActivity))
        }
    }

    /**
     * Opens a page in the second container: it closes windows, hides the keyboard, clears the room
     * and full containers, cancels any gesture in progress, hides the alliance panel, pushes the
     * page without a back stack entry, and moves the footer selection to it.
     */
    private fun changeSecondView(@LiveTag page: String, objects: Any? = null) {
        dismissAllWindowAndDialog()
        lobbyViewPager.hideSoftKeyboard()
        roomViewHelper.removeAllViews()
        fullViewHelper.removeAllViews()
        // A synthetic ACTION_CANCEL is fed through this activity's own dispatchTouchEvent. Its
        // action matches no special branch, so it goes to super, and child views tracking a
        // gesture drop it before their container is emptied.
        dispatchTouchEvent(
            MotionEvent.obtain(
                Date().time,
                Date().time + 1,
                MotionEvent.ACTION_CANCEL,
                0f,
                0f,
                0
            )
        )

        mlAlliance.visibility = View.GONE
        // false means the page is not added to the second helper's back stack; opening another
        // second page replaces it.
        secondViewHelper.changeView(page, false, objects)
        liveFooter.changeFooterSelectByLiveTag(page)
    }

    /**
     * Pushes a page into the room or full container. Room pages (the five room tags) and watch
     * history go to roomViewHelper; every other tag goes to fullViewHelper.
     */
    internal fun changeFullView(
        @LiveTag page: String,
        objects: Any? = null,
        addToBackStack: Boolean = true,
        functionAfterChange: () -> Unit = LiveActivityChangeFullViewClosure
    ) {
        // Any ongoing gesture is cancelled before windows close and views change, just as in
        // changeSecondView.
        dispatchTouchEvent(
            MotionEvent.obtain(
                Date().time,
                Date().time + 1,
                MotionEvent.ACTION_CANCEL,
                0f,
                0f,
                0
            )
        )

        dismissAllWindowAndDialog()
        mlAlliance.visibility = View.GONE
        var backStack = addToBackStack
        // Room tags ignore the caller's addToBackStack. For example, opening LIVE_INDEX_SHOW_ROOM
        // while the room helper's parent tag is LIVE_INDEX_WATCH_HISTORY sets backStack to true,
        // so back pops to history. From any other parent it becomes false and the room replaces
        // what was there.
        val needCheckPreviousView = when (page) {
            "LIVE_INDEX_SHOW_ROOM_CLOSE",
            "LIVE_INDEX_SPORT_ROOM",
            "LIVE_INDEX_SHOW_ROOM",
            "LIVE_INDEX_SHOW_ACTIVITY_ROOM",
            "LIVE_INDEX_BEAUTY_ROOM" -> {
                // 從觀看紀錄進入直播間時才加入返回堆疊
                backStack = roomViewHelper.parentViewTag == "LIVE_INDEX_WATCH_HISTORY"
                roomViewHelper
            }
            "LIVE_INDEX_WATCH_HISTORY" -> roomViewHelper
            else -> fullViewHelper
        }
        logger.debug("addToBackStack: $backStack, sizeCheck: ${needCheckPreviousView.backStackSize()}")
        // changeView reports whether the switch happened. Only on true is the soft input mode set
        // to ADJUST_NOTHING and functionAfterChange run. On false neither happens, and any
        // actionLock the caller set stays as it was.
        needCheckPreviousView.changeView(page, backStack, objects).takeIf { it }?.let {
            this.window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING)
            functionAfterChange.invoke()
        }
    }

    /**
     * 建立直播間用的參數
     */
    private fun changeBeautyFullView(
        @LiveTag page: String,
        position: Int,
        dataList: List<WsData.RoomDataItem>,
        multiMode: Boolean,
        forceShowFirstLoad: Boolean,
        functionAfterChange: () -> Unit = LiveActivityChangeBeautyFullViewClosure
    ) {
        // Locks navigation and marks a change in progress, which freezes pager swiping until some
        // path calls setActionLock with swipeable = true.
        dismissAllWindowAndDialog()
        setActionLock(true)
        isChangeViewing = true

        // BeautyNewHot is cleared unless the BeautyNewHotAtChange preference is set.
        if (!SMKey.BeautyNewHotAtChange.spBoolean) {
            SMKey.BeautyNewHot.put2Sp(false)
        }

        // The pager target is reset to -1 before a new beauty pager is built.
        SmCache.beautyPagerTarget = -1

        // True only when the room helper's parent is watch history. It is wrapped in an
        // AtomicReference so the same holder can be passed into the LiveList response closure.
        val isSchedule = AtomicReference<Boolean?>(
            roomViewHelper.parentViewTag == "LIVE_INDEX_WATCH_HISTORY"
        )

        logger.debug(
            "changeBeautyFullView, parentViewTag: ${roomViewHelper.parentViewTag}, size: ${roomViewHelper.backStackSize()}"
        )

        // Multi mode opens the pager at once with the given list, with a back stack entry only
        // when coming from watch history. Single mode first fetches LiveList and hands the
        // response, together with all arguments, to LiveActivityChangeBeautyFullViewClosure5.
        if (multiMode) {
            changeFullView(
                page,
                BeautyPagerViewV2.StackObj(position, dataList, multiMode),
                isSchedule.get() == true,
                LiveActivityChangeBeautyFullViewClosure2
            )
        } else {
            // A timeout or send failure releases actionLock. Unlike changeViewByLiveId, these
            // calls pass no swipeable argument.
            val rs = Repo.rs(LiveList()).timeout {
                setActionLock(false)
            }.sendFail {
                setActionLock(false)
            }
            // The request's timeout and failure callbacks are copied into the Callback so the
            // response handler and the error handlers share one registration.
            rs.sendPRs(
                rs.action,
                Callback.create(
                    LiveListResp::class.java,
                    Any(),
                    LiveActivityChangeBeautyFullViewClosure5(
                        dataList,
                        forceShowFirstLoad,
                        this,
                        page,
                        multiMode,
                        isSchedule,
                        functionAfterChange
                    ),
                    timeout = rs.timeout,
                    timeoutCb = rs.timeoutCb,
                    sendFailCb = rs.sendFailCb
                )
            )
        }
    }

    /**
     * 藉由liveId查詢是否開播 後判斷是否進入直播間 或進入介紹頁
     */
    private fun changeViewByLiveId(
        liveId: Int,
        preview: String,
        liveName: String,
        isBeauty: Boolean,
        directBeautyRoom: Boolean = false,
        forceShowFirstLoad: Boolean = false,
        functionAfterChange: () -> Unit = LiveActivityChangeViewByLiveIdClosure
    ) {
        logger.debug("changeViewByLiveId, actionLock: $actionLock, directBeautyRoom: $directBeautyRoom")
        // Windows are dismissed even when the lock check below then rejects the call.
        dismissAllWindowAndDialog()
        if (actionLock) return
        setActionLock(true)
        isChangeViewing = true

        val rs = Repo.rs(
            CheckLive(liveId)
        ).timeout {
            // Passing swipeable = true clears isChangeViewing as well, so pager swiping resumes
            // after a timeout or send failure.
            setActionLock(false, true)
        }.sendFail {
            setActionLock(false, true)
        }
        // A null CheckLiveResp is ignored. Otherwise isLive 0 means not on air, and any other
        // value dispatches on resp.mode.
        rs.sendPRs(rs.action, Callback.create(CheckLiveResp::class.java, Any(), { resp ->
            if (resp == null) return@create
            if (resp.isLive == 0) {
                runOnUiThread {
                    // When not live and directBeautyRoom is false, the introduction page is opened
                    // with the liveId as its argument.
                    if (!directBeautyRoom) {
                        changeFullView(
                            "LIVE_INDEX_BEAUTY_INTRODUCTION",
                            liveId,
                            functionAfterChange = functionAfterChange
                        )
                    } else {
                        // A placeholder room item carries only liveId, preview and liveName; the
                        // other fields are zero, empty or null.
                        val item = WsData.RoomDataItem(
                            0, 0, liveId, 0, null, preview, liveName, 0, 0, 0, 0, -1, "", "", 0, ""
                        )
                        // Beauty goes through changeToBeautyFull in single mode, which triggers a
                        // LiveList request first. Sport opens the room directly with the
                        // placeholder item.
                        if (isBeauty) {
                            changeToBeautyFull(
                                "LIVE_INDEX_BEAUTY_ROOM",
                                0,
                                listOf(item),
                                false,
                                forceShowFirstLoad
                            )
                        } else {
                            changeFullView(
                                "LIVE_INDEX_SPORT_ROOM",
                                item,
                                functionAfterChange = functionAfterChange
                            )
                        }
                    }
                }
            } else {
                // Mode 3 opens the beauty room through FirstLive. Mode 1 requests FirstRoom and
                // mode 4 requests FirstAR, both with the schedule id. Any other mode value takes
                // no action.
                when (resp.mode) {
                    3 -> {
                        goBeautyRoomByLiveId(liveId, forceShowFirstLoad, functionAfterChange)
                    }

                    1 -> {
                        // Without a schId the callback returns before any request is sent.
                        val schId = resp.schId ?: return@create
                        val roomRs = Repo.rs(FirstRoom(1, schId, 1))
                            .timeout(timeoutCb = LiveActivityChangeViewByLiveIdClosure4x1x2x1(this))
                            .sendFail(LiveActivityChangeViewByLiveIdClosure4x1x2x2(this))
                        roomRs.sendPRs(
                            roomRs.action,
                            Callback.create(
                                FirstRoomResp::class.java,
                                Any(),
                                LiveActivityChangeViewByLiveIdClosure4x1x2x3(this, functionAfterChange),
                                timeout = roomRs.timeout,
                                timeoutCb = roomRs.timeoutCb,
                                sendFailCb = roomRs.sendFailCb
                            )
                        )
                    }

                    4 -> {
                        val schId = resp.schId ?: return@create
                        val roomRs = Repo.rs(FirstAR(schId, 1))
                            .timeout(timeoutCb = LiveActivityChangeViewByLiveIdClosure4x1x3x1(this))
                            .sendFail(LiveActivityChangeViewByLiveIdClosure4x1x3x2(this))
                        roomRs.sendPRs(
                            roomRs.action,
                            Callback.create(
                                FirstRoomResp::class.java,
                                Any(),
                                LiveActivityChangeViewByLiveIdClosure4x1x3x3(this, functionAfterChange),
                                timeout = roomRs.timeout,
                                timeoutCb = roomRs.timeoutCb,
                                sendFailCb = roomRs.sendFailCb
                            )
                        )
                    }
                }
            }
        }, timeout = rs.timeout, timeoutCb = rs.timeoutCb, sendFailCb = rs.sendFailCb))
    }

    /**
     * Requests FirstLive for the liveId, caches the domain and the response, then opens the beauty
     * room in single mode and forces portrait. Callers check actionLock before calling this; it
     * sets the lock itself.
     */
    private fun goBeautyRoomByLiveId(
        liveId: Int,
        forceShowFirstLoad: Boolean,
        functionAfterChange: () -> Unit
    ) {
        setActionLock(true)
        isChangeViewing = true

        val rs = Repo.rs(
            FirstLive(liveId, 0)
        ).timeout {
            setActionLock(false, true)
        }.sendFail {
            setActionLock(false, true)
        }
        rs.sendPRs(rs.action, Callback.create(FirstLiveResp::class.java, Any(), { resp ->
            if (resp == null) return@create
            // A domain in the response is registered in SmCache before the room opens. A null or
            // empty domain is skipped.
            if (!resp.domain.isNullOrEmpty()) {
                SmCache.addDomain(resp.domain, -1L)
            }
            runOnUiThread {
                // The response is cached under its data's liveId, or under 0 when data is null.
                SmCache.put(FirstLiveResp::class.java, resp.data?.liveId ?: 0, resp)
                // The outer isLive flag is copied into the room item so the room sees the state
                // CheckLive or FirstLive reported.
                resp.data.isLive = resp.isLive
                changeToBeautyFull(
                    "LIVE_INDEX_BEAUTY_ROOM",
                    0,
                    listOf(resp.data),
                    false,
                    forceShowFirstLoad,
                    functionAfterChange
                )
                // Passing null as the listener also replaces the stored systemUiChangeListener
                // with null.
                changeOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, null)
            }
        }, timeout = rs.timeout, timeoutCb = rs.timeoutCb, sendFailCb = rs.sendFailCb))
    }

    /**
     * Called from onPause. The stored listener becomes a no-op and is detached from the decor
     * view, so later setFullScreen calls re-attach that no-op until changeOrientation stores
     * another.
     */
    override fun cleanSystemUiVisibilityChangeListener() {
        systemUiChangeListener = View.OnSystemUiVisibilityChangeListener { }
        this.window.decorView.setOnSystemUiVisibilityChangeListener(null)
    }

    override fun onBackPressed() {
        // In landscape, fullscreen is reapplied and the sport room may consume back itself.
        // Otherwise portrait is requested and the press ends there, so no container is popped.
        val currentOrientation = resources.configuration.orientation
        if (currentOrientation == Configuration.ORIENTATION_LANDSCAPE) {
            setFullScreen(true)
            liveRoomContainer.getOrNull(0)?.let {
                if (it is SportRoomView) {
                    if (it.onBackPress()) return
                }
            }
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
            return
        }

        // In portrait, back first releases actionLock and closes the member window.
        setActionLock(false)
        if (memberWindow.isShowing) memberWindow.dismiss()

        if (maintainView.visibility == View.VISIBLE) {
            super.onBackPressed()
            return
        }

        when {
            // Containers are tried top-down, and one press handles only the topmost non-empty one.
            liveFullContainer.childCount > 0 -> {
                liveFullContainer.getOrNull(0)?.let {
                    // The introduction page may consume back itself, for example to close an inner
                    // layer.
                    if (it is BeautyIntroductionViewV2) {
                        if (it.onBackPress()) return
                    }
                }
                // If the full helper restored an earlier view from its stack, nothing more is
                // done.
                if (fullViewHelper.popViewWithElse()) return
                // The full container is about to be emptied, so the layer that becomes visible is
                // refreshed: the room view if there is one, otherwise the second page, otherwise
                // the selected lobby page. checkOnBack passes that view to the lambda, which calls
                // onDataChange on it.
                if (roomViewHelper.checkOnBack {
                        logger.debug("onBack do nothing")
                        it?.onDataChange()
                    }) {
                    logger.debug("onBack room reloadView")
                } else if (secondViewHelper.checkOnBack {
                        logger.debug("onBack second onDataChange")
                        it?.onDataChange()
                    }) {
                    logger.debug("onBack second reloadView")
                } else {
                    (lobbyViewPager.adapter as SwipeViewPagerAdapter).updateView(liveNavigation.getSelectPosition())
                    lobbyViewPager.setCurrentItem(liveNavigation.getSelectPosition(), false)
                }
                // Bars and footer are restored before fullViewHelper is cleared.
                changeFooterSelectByLiveTagWithPop()
                fullViewHelper.removeAllViews()
            }
            liveRoomContainer.childCount > 0 -> {
                // Popping within the room stack ends the press. Otherwise the second page or the
                // lobby is refreshed, the beauty pager is dismissed and removed, and
                // BeautyNewHotAtChange is cleared.
                if (roomViewHelper.popViewWithElse()) return
                if (secondViewHelper.checkOnBack {
                        logger.debug("onBack second onDataChange")
                        it?.onDataChange()
                    }) {
                    logger.debug("onBack second reloadView")
                } else {
                    (lobbyViewPager.adapter as SwipeViewPagerAdapter).updateView(liveNavigation.getSelectPosition())
                    lobbyViewPager.setCurrentItem(liveNavigation.getSelectPosition(), false)
                }

                changeFooterSelectByLiveTagWithPop()
                (liveRoomContainer.getOrNull(0) as? BeautyPagerViewV2)?.dismiss()
                roomViewHelper.removeAllViews()
                SMKey.BeautyNewHotAtChange.put2Sp(false)
            }
            liveSecondContainer.childCount > 0 -> {
                (lobbyViewPager.adapter as SwipeViewPagerAdapter).updateView(liveNavigation.getSelectPosition())
                lobbyViewPager.setCurrentItem(liveNavigation.getSelectPosition(), false)
                secondViewHelper.removeAllViews()
                changeFooterSelectByLiveTagWithPop()
            }
            else -> {
                // With no overlay open, a true result from searchIsShow consumes back. Otherwise
                // the activity finishes.
                if (liveNavigation.searchIsShow()) return
                finish()
                super.onBackPressed()
            }
        }
    }

    /**
     * Makes the lobby chrome visible again and hides the preview image; the empty URL takes the
     * early GONE branch of showAndHideBeautyPreView. If a second page remains, the footer selects
     * its tag, and an unmapped view leaves the footer unchanged. Otherwise the beauty entry is
     * selected.
     */
    private fun changeFooterSelectByLiveTagWithPop() {
        liveNavigation.visibility = View.VISIBLE
        lobbyViewPager.visibility = View.VISIBLE
        liveFooter.visibility = View.VISIBLE
        showAndHideBeautyPreView("", 0)
        if (liveSecondContainer.childCount > 0) {
            liveSecondContainer.getCurrentView()?.let {
                liveFooter.changeFooterSelectByLiveTag(getTagByView(it) ?: return)
            }
        } else {
            liveFooter.changeFooterSelectByLiveTag("LIVE_INDEX_BEAUTY")
        }
    }

    /**
     * Maps a second-container view to its LiveTag for footer selection. Any other view type gives
     * null.
     */
    @LiveTag
    private fun getTagByView(view: View): String? = when (view) {
        is BeautyView -> {
            "LIVE_INDEX_BEAUTY"
        }
        is SportView -> {
            "LIVE_INDEX_SPORT"
        }
        is ShowView -> {
            "LIVE_INDEX_SHOW"
        }
        is GiftRecordView -> {
            "LIVE_INDEX_GIFT_RECORD"
        }
        is RankView -> {
            "LIVE_INDEX_RANK"
        }
        is WatchHistoryView -> {
            "LIVE_INDEX_WATCH_HISTORY"
        }
        is SearchView -> {
            "LIVE_INDEX_SEARCH"
        }
        is ScheduleView -> {
            "LIVE_INDEX_SCHEDULE"
        }
        is LikeBeautyView -> {
            "LIVE_INDEX_LIKE"
        }
        else -> null
    }

    /**
     * A room view on top refreshes its own balance display. The member window balance is updated
     * for coinType whatever view is on top.
     */
    fun updateDepositPoint(coinType: CoinType) {
        when (val view = getCurrentView()) {
            is BeautyPagerViewV2 -> {
                view.updateDepositPoint()
            }
            is SportRoomView -> {
                view.updateDepositPoint()
            }
            else -> { /* skip. */
            }
        }
        memberWindow.updateBalance(coinType)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_live)
        // The presenter is registered with SmApp right after the layout is set, before the init
        // steps and doLogin.
        SmApp.instance.updateLiveActivityPresenter(presenter)
        AndroidBug5497Workaround.assistActivity(this)

        // For example, extras without the key give 0, and no extras at all give 1.
        val entranceType = intent.extras?.getInt("ARG_ENTRANCE_TYPE_KEY") ?: 1
        initLoginUtil(entranceType)
        initHomeNavigationBar()
        initFooterBar()
        initTransferDialog()
        initSelectHeadDialog()
        initLobbyRefreshBtn()
        smMsgDialog = MessageDialog(this)
        // The provider must exist before the window gains focus, because onWindowFocusChanged
        // calls start on it.
        initKeyboarHeightProvider()
        // The sport sort preference is reset to 1 and BeautyNewHotAtChange to false on every
        // create.
        SMKey.SportSort.put2Sp(1)
        SMKey.BeautyNewHotAtChange.put2Sp(false)
        // Registered here and removed in onDestroy; sticker changes arrive through updateSticker.
        StickerHelper.registerListener(this)
        refreshStickerCache()

        // Login starts last, after every listener and dialog exists. With no login util,
        // initLoginUtil has already shown the login-fail message.
        SmApp.instance.smLoginUtil?.doLogin(presenter)

        clearJsonAni()
        // An empty click listener makes the preview overlay clickable, so taps on it are consumed
        // instead of reaching the views beneath.
        ivFirstLoad.setOnClickListener {}
    }

    /**
     * Deletes the animation cache path. A plain file is removed by the first delete. File.delete
     * fails on a non-empty directory, so the directory branch then deletes its direct children;
     * nested directories are not emptied, and the directory itself remains.
     */
    private fun clearJsonAni() {
        val fileName =
            SmApp.appContext.filesDir.absolutePath.mergePath(SMCacheFile.AniFile.origin)
        val file = File(fileName)
        if (file.exists()) file.delete()
        if (file.isDirectory) {
            file.listFiles()?.forEach {
                if (it.exists()) {
                    it.delete()
                }
            }
        }
    }

    private fun initTransferDialog() {
        // Class.newInstance needs an accessible no-argument constructor. A null class from the
        // intent leaves transferDialog null.
        transferDialog = getTransferDialogClass()?.newInstance()?.apply {
            initDialog(this@LiveActivity)
            setListener(object : OnBaseSMTransferListener {
                override fun transferSuccess() {
                    // A successful transfer refreshes the deposit point. Dismissal tells an open
                    // sport room, and nothing is done on failure.
                    presenter.refreshDepositPoint()
                }

                override fun transferFail() {
                }

                override fun onDismiss() {
                    (getCurrentView() as? SportRoomView)?.onTransferDialogDismiss()
                }
            })
        }
    }

    /**
     * Returns the c member of the parcelled BaseSMTransferData, or null when there are no extras
     * or no such entry.
     */
    override fun getTransferDialogClass(): Class<out BaseSMTransferDialog>? = intent.extras?.run {
        getParcelable<BaseSMTransferData>("ARG_TRANSFER_DIALOG_KEY")?.c
    }

    /**
     * Only the first child of the room container is muted or unmuted, and only if it is a beauty
     * pager or a sport room.
     */
    override fun setPreRoomMute(isMute: Boolean) {
        if (liveRoomContainer.childCount > 0) {
            liveRoomContainer.getOrNull(0)?.let {
                if (it is BeautyPagerViewV2) {
                    it.setPlayerMute(isMute)
                } else if (it is SportRoomView) {
                    it.setPlayerMute(isMute)
                }
            }
        }
    }

    override val isActionLock: Boolean get() = actionLock

    /**
     * swipeable = true clears isChangeViewing before setViewPagerSwipeable runs, because that call
     * is a no-op while a change is in progress. For example, setActionLock(false, true) re-enables
     * swiping, while setActionLock(false, false) during a room change leaves the pager frozen.
     */
    override fun setActionLock(isLock: Boolean, swipeable: Boolean) {
        logger.debug("setActionLock: $isLock")
        actionLock = isLock
        if (swipeable) {
            isChangeViewing = false
        }
        setViewPagerSwipeable(!isLock)
    }

    /**
     * True when the front view is a beauty pager or a sport room.
     */
    override fun currentViewIsRoom(): Boolean =
        getCurrentView() is BeautyPagerViewV2 || getCurrentView() is SportRoomView

    /**
     * Wires the login util to this activity with the entrance type. When SmApp has no login util,
     * a login-fail message is shown with logout set.
     */
    private fun initLoginUtil(entranceType: Int) {
        SmApp.instance.smLoginUtil?.apply {
            initUtil(this@LiveActivity)
            showSmartLine()
            setListener(LiveActivityInitLoginUtilClosure1x1(this, this@LiveActivity, entranceType))
        } ?: showMsg(getString(R.string.sm_error_loginFail), true)
    }

    /**
     * Last display rotation reported through setRotation. onPause and onResume read it to pin or
     * release landscape.
     */
    private var currentRotation: Int = 0

    override fun onResume() {
        super.onResume()
        logger.debug("LiveActivity onResume versionName: 1.0.78, isSMLogin: ${SmApp.isSMLogin}")
        isPaused = false

        // At rotation 90 or 270, sensor-driven landscape is restored after onPause pinned a fixed
        // landscape.
        when (currentRotation) {
            Surface.ROTATION_90, Surface.ROTATION_270 -> {
                requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_USER_LANDSCAPE
            }
            else -> {
                // skip
            }
        }

        // The two websocket streams stopped in onStop restart only when login has finished and
        // SmApp.isSMLogin is true.
        SmApp.instance.smLoginUtil?.let {
            if (it.isLoginDone && SmApp.isSMLogin) {
                if (Repo.isStopRs) Repo.startRs()
                if (Repo.isStopCRs) Repo.startCRs()
            }
        }
        smMsgDialog?.setOnResume()
        // A full-screen dim dialog covers the screen for 500 ms. After that, onResumeFinish
        // dismisses it and resumes the front view.
        val fakeDialog = Dialog(this, R.style.sm_fullScreenDimDialog)
        fakeDialog.show()
        liveNavigation.postDelayed({
            onResumeFinish(fakeDialog)
        }, 500)
        SmApp.instance.smLoginUtil?.onEvent2Master(SmMasterEvent.OnResumeEvent)
    }

    private fun onResumeFinish(fakeDialog: Dialog) {
        // Does nothing when the dialog was already dismissed elsewhere or the activity is
        // finishing or destroyed.
        if (fakeDialog.isShowing.not() || isDestroyed || isFinishing) return
        fakeDialog.dismiss()

        // Room views resume directly. An introduction page also resumes the room beneath it, and a
        // rank page resumes a beauty pager beneath it. Any other front view, including lobby
        // pages, forces portrait.
        when (val view = getCurrentView()) {
            is SportRoomView -> view.onResume()
            is BeautyPagerViewV2 -> view.onResume()
            is ShowRoomCloseView -> view.onResume()
            is BeautyIntroductionViewV2 -> {
                view.onResume()
                liveRoomContainer.getOrNull(0)?.let {
                    when (it) {
                        is BeautyPagerViewV2 -> it.onResume()
                        is SportRoomView -> it.onResume()
                        else -> { /* skip. */
                        }
                    }
                }
            }
            is RankView -> {
                liveRoomContainer.getOrNull(0)?.let {
                    if (it is BeautyPagerViewV2) it.onResume()
                }
            }
            else -> {
                requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
            }
        }
    }

    override fun onPause() {
        super.onPause()
        isPaused = true

        // Pins the exact landscape while paused: ROTATION_90 maps to LANDSCAPE and ROTATION_270 to
        // REVERSE_LANDSCAPE. onResume switches back to USER_LANDSCAPE.
        when (currentRotation) {
            Surface.ROTATION_90 -> {
                requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
            }
            Surface.ROTATION_270 -> {
                requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE
            }
            else -> {
                // skip
            }
        }

        smMsgDialog?.setOnPause()
        cleanSystemUiVisibilityChangeListener()
        liveNavigation.searchIsShow()

        // Only the introduction page, the search view and the sport room are paused here.
        when (val view = getCurrentView()) {
            is BeautyIntroductionViewV2 -> {
                view.onPause()
            }
            is LiveSearchView -> {
                view.onPause()
            }
            is SportRoomView -> {
                view.onPause()
            }
            else -> { /* skip. */ }
        }
    }

    override fun onDestroy() {
        // Windows are closed and the lock released before super.onDestroy; the sticker listener
        // and keyboard provider are released after it.
        dismissAllWindowAndDialog()
        setActionLock(false)
        super.onDestroy()
        StickerHelper.unRegisterListener(this)
        keyboardHeightProvider.clearKeyboardHeightObserver()
        keyboardHeightProvider.close()
    }

    override fun onStop() {
        super.onStop()
        // Both Repo streams stop whenever the activity leaves the screen; onResume restarts them
        // only for a logged-in session.
        Repo.stopRs()
        Repo.stopCRs()
        // This checks the room container's view, not the overall front view, so a room under an
        // introduction page is still stopped.
        when (val view = liveRoomContainer.getCurrentView()) {
            is SportRoomView -> {
                view.onStop()
            }
            is BeautyPagerViewV2 -> {
                view.onStop()
            }
            else -> {
                // skip.
            }
        }
    }

    private fun initLobbyRefreshBtn() {
        val view = findViewById<Layer>(R.id.sm_v_refresh_bg)
        // The background is drawn in code with a 1 dp stroke and 20 dp corners, converted with the
        // system display metrics. On a density-3.0 screen, for example, the stroke is 3 px and the
        // radius 60 px.
        val bg = GradientDrawable().apply {
            setColor(ContextCompat.getColor(view.context, R.color.sm_color_80000000))
            setStroke(
                TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP,
                    1f,
                    Resources.getSystem().displayMetrics
                ).toInt(),
                ContextCompat.getColor(view.context, R.color.sm_color_ccc)
            )
            cornerRadius = TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                20f,
                Resources.getSystem().displayMetrics
            )
        }
        view.background = bg

        with(view) {
            touchChangeSetting(
                LiveActivityInitLobbyRefreshBtnClosure1x2(this),
                LiveActivityInitLobbyRefreshBtnClosure1x3(this)
            )

            // A refresh tap reloads the current lobby page by its type; the beauty page is forced
            // to update. The refresh group is hidden afterwards, whatever the page type.
            setCustomClickListener(ClickType(object : OnCustomClickListener {
                override fun mainEvent(view: View) {
                    when (val currentView = getCurrentView()) {
                        is BeautyView -> currentView.getRsData(forceUpdate = true, updatePage = true)
                        is SportView -> currentView.getRsData()
                        is ShowView -> currentView.getRsData()
                        is ShowActivityView -> currentView.getRsData()
                    }

                    lobbyGroupRefresh.visibility = View.GONE
                }
            }))
        }

        findViewById<Space>(R.id.sm_refresh_r).apply {
            val layoutParam = layoutParams as ConstraintLayout.LayoutParams
            val appResources = SmApp.appContext.resources
            // The top margin is screen height times a percent integer over 100, in integer
            // arithmetic. For example, 2000 px at 30 gives 600 px; the fraction is dropped.
            layoutParam.setMargins(
                0,
                appResources.displayMetrics.heightPixels * appResources.getInteger(R.integer.sm_sport_btn_refresh_margin_top_percent) / 100,
                0,
                0
            )

            layoutParams = layoutParam
        }
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)

        if (hasFocus) {
            // The provider is started again every time the window regains focus.
            keyboardHeightProvider.start()
        }
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        logger.debug("onConfigurationChange, currentOrientation: ${newConfig.orientation}")
        // Landscape enters fullscreen and portrait leaves it. Other orientation values leave the
        // system UI as it is.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            setFullScreen(true)
        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            setFullScreen(false)
        }
    }

    internal fun dismissAllWindowAndDialog(fromMtOver: Boolean = false) {
        // The lock is released only if the member window is open, because opening it through the
        // more tab set the lock.
        if (memberWindow.isShowing) setActionLock(false)
        collapseLobbyTitle()
        memberWindow.dismiss()
        transferDialog?.dismissBaseTransferDialog()
        smMsgDialog?.dismiss()
        // With fromMtOver, the head-selection dialog is left open.
        if (!fromMtOver) selectHeadDialog?.dismiss()
    }

    /**
     * Set by changeOrientation and attached to the decor view on each setFullScreen or
     * setFullScreenEdit call.
     */
    private var systemUiChangeListener: View.OnSystemUiVisibilityChangeListener? = null

    override fun setFullScreen(isFullScreen: Boolean) {
        // Fullscreen hides the status and navigation bars in immersive sticky mode, lays content
        // out under them, and paints the decor black. The other branch restores visible bars and a
        // white decor.
        if (isFullScreen) {
            this.window.decorView.setOnSystemUiVisibilityChangeListener(systemUiChangeListener)
            this.window.decorView.setBackgroundColor(Color.BLACK)
            this.window.decorView.systemUiVisibility =
                (View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        or View.SYSTEM_UI_FLAG_FULLSCREEN
                        or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                        or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION)
        } else {
            this.window.decorView.setOnSystemUiVisibilityChangeListener(systemUiChangeListener)
            this.window.decorView.setBackgroundColor(Color.WHITE)
            this.window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_VISIBLE
        }
    }

    /**
     * 透明沈浸式全螢幕設定
     */
    override fun setFullScreenEdit() {
        // Unlike setFullScreen, this omits the LAYOUT_HIDE_NAVIGATION and LAYOUT_FULLSCREEN flags.
        this.window.decorView.setOnSystemUiVisibilityChangeListener(systemUiChangeListener)
        this.window.decorView.setBackgroundColor(Color.BLACK)
        this.window.decorView.systemUiVisibility =
            (View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                    or View.SYSTEM_UI_FLAG_FULLSCREEN
                    or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION)
    }

    override fun dispatchTouchEvent(ev: MotionEvent?): Boolean {
        val count = ev?.pointerCount
        val maskAct = ev?.actionMasked
        val actIdx = ev?.actionIndex
        val logString =
            "action: ${ev?.action}, maskAct: $maskAct, index: $actIdx, pointerCount: $count"
        // 第二根手指按下時直接攔截該事件
        if (maskAct == MotionEvent.ACTION_POINTER_DOWN) {
            val warn = "超過一根手指了, $logString"
            logger.warn("touch $warn")
            return true
        }
        // Matching on ev.action rather than the masked action sends pointer-indexed actions to the
        // default branch.
        return when (ev?.action) {
            MotionEvent.ACTION_DOWN -> {
                // The down point is stored and the moved flag reset for the new gesture.
                touchDownX = ev!!.x
                touchDownY = ev.y
                isOverTouch = false

                // The footer check is posted, so it runs after this dispatch has finished.
                mlAlliance.post {
                    dispatchTouchEventDownOnFooter(ev)
                }

                // An open navigation overlay closes when the touch lands below the navigation bar.
                if (liveNavigation.checkShowOtView()) {
                    val rect = liveNavigation.getViewPosInWindow()
                    if (ev.y > rect.bottom) liveNavigation.closeAll()
                }

                if (mlAlliance.isShowing) {
                    val rect = mlAlliance.getViewPosInWindow()
                    // With the alliance panel open, a touch at or above its bottom edge and left
                    // of it is consumed without dispatch.
                    if (ev.y <= rect.bottom && ev.x < rect.left) return true
                }

                (getCurrentView() as? TouchBgContract)?.touchDownOnBackground(ev.x, ev.y)
                super.dispatchTouchEvent(ev)
            }
            MotionEvent.ACTION_MOVE -> {
                // Once set, the flag stays set for the gesture. For example, a down at (200, 500)
                // and a move to (250, 620) give dy = 120 > 100, so it becomes true.
                isOverTouch = if (isOverTouch) isOverTouch else {
                    abs(touchDownX - ev!!.x) > 100f || abs(touchDownY - ev.y) > 100f
                }
                super.dispatchTouchEvent(ev)
            }
            MotionEvent.ACTION_UP -> {
                // Only a tap that never moved past the threshold counts as a click. It may
                // collapse the alliance panel, notifies the front view, and notifies the pager
                // adapter when there is no front view at all.
                if (isOverTouch.not()) {
                    mlAlliance.post {
                        dispatchTouchEventUpOnAlliance(ev!!)
                    }
                    (getCurrentView() as? TouchBgContract)?.clickOnBackground(ev!!.x, ev.y)

                    if (getCurrentView() == null) {
                        (lobbyViewPager.adapter as SwipeViewPagerAdapter).clickOnBackgroundAtPosition(
                            lobbyViewPager.currentItem,
                            ev!!.x,
                            ev.y
                        )
                    }
                }
                // Every up re-enables swiping, which stays a no-op while isChangeViewing. The
                // lobby views then re-check their swipe state.
                setViewPagerSwipeable(true)
                when (val view = getCurrentView()) {
                    is BeautyView -> {
                        view.checkSwipe()
                    }

                    is SportView -> {
                        view.checkSwipe()
                    }

                    is ShowView -> {
                        view.checkSwipe()
                    }

                    is ShowActivityView -> {
                        view.checkSwipe()
                    }
                }

                super.dispatchTouchEvent(ev)
            }
            else -> {
                super.dispatchTouchEvent(ev)
            }
        }
    }

    /**
     * A down above the footer's top closes the member window and releases the lock taken when it
     * opened.
     */
    private fun dispatchTouchEventDownOnFooter(ev: MotionEvent) {
        if (memberWindow.isShowing) {
            val rect = liveFooter.getViewPosInWindow()
            if (ev.y < rect.top) {
                setActionLock(false)
                memberWindow.dismiss()
            }
        }
    }

    /**
     * An up below or left of the alliance panel collapses it.
     */
    private fun dispatchTouchEventUpOnAlliance(ev: MotionEvent) {
        if (mlAlliance.isShowing) {
            val rect = mlAlliance.getViewPosInWindow()
            if (ev.y > rect.bottom || ev.x < rect.left) {
                mlAlliance.transitionToStart()
            }
        }
    }

    override fun showBeautyPreview(preview: String, liveId: Int) {
        showAndHideBeautyPreView(preview, liveId)
    }

    override fun isSearching(): Boolean {
        return liveNavigation.isSearching()
    }

    override fun closeSM() {
        // Bypasses this activity's onBackPressed and its container handling.
        super.onBackPressed()
    }

    override fun changeOrientation(
        orientation: Int,
        systemUiChangeListener: View.OnSystemUiVisibilityChangeListener?
    ) {
        // The listener is only stored here; it is attached on the next setFullScreen or
        // setFullScreenEdit call.
        this.systemUiChangeListener = systemUiChangeListener
        requestedOrientation = orientation
    }

    override fun onBack(toRoot: Boolean, targetIndex: Int?) {
        // toRoot clears every overlay and shows the lobby chrome.
        if (toRoot) {
            setActionLock(false)
            secondViewHelper.removeAllViews()
            roomViewHelper.removeAllViews()
            fullViewHelper.removeAllViews()
            liveNavigation.visibility = View.VISIBLE
            lobbyViewPager.visibility = View.VISIBLE
            liveFooter.visibility = View.VISIBLE
            showAndHideBeautyPreView("", 0)
            // targetIndex 3 maps to Beauty, 1 to Sport, 2 to Show and 4 to Activity. Null, another
            // value, or a position below 0 from the -1 default keeps the current page.
            val item = when (targetIndex) {
                3 -> LiveMainNavigationBar.ClickPosition.Beauty
                1 -> LiveMainNavigationBar.ClickPosition.Sport
                2 -> LiveMainNavigationBar.ClickPosition.Show
                4 -> LiveMainNavigationBar.ClickPosition.Activity
                else -> null
            }?.let {
                getLobbyPosition(it, -1).takeIf { target -> target >= 0 }
            }

            lobbyViewPager.setCurrentItem(
                item ?: lobbyViewPager.currentItem
            )
            liveFooter.changeFooterSelectByLiveTag("LIVE_INDEX_BEAUTY")
        } else {
            onBackPressed()
        }
    }

    override fun changeToViewFull(
        @LiveTag tag: String,
        objects: Any?,
        addToBackStack: Boolean,
        functionAfterChange: () -> Unit
    ) {
        logger.debug("changeToViewFull, actionLock: $actionLock")
        // Calls made while locked are dropped. Otherwise the lock is taken before the view
        // changes, and changeFullView does not release it.
        if (actionLock) return
        setActionLock(true)
        changeFullView(tag, objects, addToBackStack, functionAfterChange)
    }

    override fun changeToBeautyFull(
        tag: String,
        position: Int,
        dataList: List<WsData.RoomDataItem>,
        isMultiMode: Boolean,
        forceShowFirstLoad: Boolean,
        functionAfterChange: () -> Unit
    ) {
        // No lock check here; changeBeautyFullView takes the lock itself.
        changeBeautyFullView(
            tag,
            position,
            dataList,
            isMultiMode,
            forceShowFirstLoad,
            functionAfterChange
        )
    }

    override fun changeToViewByLiveId(
        liveId: Int,
        preview: String?,
        liveName: String?,
        isBeauty: Boolean,
        directBeautyRoom: Boolean,
        forceShowFirstLoad: Boolean,
        passCheckLive: Boolean,
        functionAfterChange: () -> Unit
    ) {
        // passCheckLive skips the CheckLive request and goes straight to FirstLive, so the lock
        // check must happen here. Null preview and name become empty strings for the CheckLive
        // path.
        if (passCheckLive) {
            if (actionLock) return
            goBeautyRoomByLiveId(liveId, forceShowFirstLoad, functionAfterChange)
        } else {
            changeViewByLiveId(
                liveId,
                preview ?: "",
                liveName ?: "",
                isBeauty,
                directBeautyRoom,
                forceShowFirstLoad,
                functionAfterChange
            )
        }
    }

    /**
     * The shorter overloads pass isLogout as isLock as well. For example, showMsg(id, true) shows
     * a locked logout message.
     */
    fun showMsg(msg: Int, isLogout: Boolean, func: ((Boolean) -> Unit)? = null) {
        showMsg(getString(msg), isLogout, isLogout, func)
    }

    fun showMsg(msg: Int, isLock: Boolean, isLogout: Boolean, func: ((Boolean) -> Unit)? = null) {
        showMsg(getString(msg), isLock, isLogout, func)
    }

    fun showMsg(msg: String, isLogout: Boolean, func: ((Boolean) -> Unit)? = null) {
        showMsg(msg, isLogout, isLogout, func)
    }

    fun showMsg(msg: String, isLock: Boolean, isLogout: Boolean, func: ((Boolean) -> Unit)? = null) {
        // While the login util's leave message is showing, this message is queued on the dialog
        // instead of shown.
        val leaveMsgIsShow = SmApp.instance.smLoginUtil?.leaveMsgIsShow()
        logger.debug("showMsg msg: $msg, leaveMsgIsShow: $leaveMsgIsShow")
        if (leaveMsgIsShow == true) {
            smMsgDialog?.saveNextMessage(
                msg, isLock, isLogout,
                LiveActivityShowMsgClosure(func, isLogout)
            )
            return
        }
        // Once a logout message is up, every later message is dropped.
        if (smMsgDialog?.isLogout == true) return

        // This also sets SmApp.isSMLogin to true for non-logout messages. For example, doMtOver's
        // message, with isLock true and isLogout false, sets it to true.
        SmApp.isSMLogin = !isLogout

        smMsgDialog?.apply {
            setMessage(
                msg, isLock, isLogout,
                LiveActivityShowMsgClosure2x1(func, isLogout)
            )
            show()
        }
        // A logout stops reconnect checks, pauses an introduction page, and logs out an open room.
        if (isLogout) {
            Repo.stopReconnectCheck()

            when (val view = getCurrentView()) {
                is BeautyIntroductionViewV2 -> {
                    view.onPause()
                }
                else -> { /* skip. */ }
            }

            when (val view = liveRoomContainer.getCurrentView()) {
                is SportRoomView -> {
                    view.logout()
                }
                is BeautyPagerViewV2 -> {
                    view.logout()
                }
                else -> {
                    // skip.
                }
            }
        }
        liveNavigation.searchIsShow()
    }

    override fun reconnectRoomSubView(fromCloseAll: Boolean) {
        // Only the first child of the full container is asked to reconnect, and only if it
        // implements ViewDataChange.
        liveFullContainer.getOrNull(0).let { secondView ->
            if (secondView is ViewDataChange) secondView.reconnect(fromCloseAll)
        }
    }

    override fun subscribeBeauty(isSubscribe: Boolean) {
        (liveRoomContainer.getCurrentView() as? BeautyPagerViewV2)?.setRoomSubscribe(isSubscribe)
    }

    override val allianceListView get() = mlAlliance
    override fun setRotation(rotation: Int) {
        // Rotation reports are ignored while paused, so onResume sees the rotation from before the
        // pause.
        if (isPaused) return
        currentRotation = rotation
    }

    override fun getRotation() = currentRotation
    override val groupRefresh get() = lobbyGroupRefresh
    /**
     * Only a sport room on top may change orientation.
     */
    override fun canChangeOrientation() = getCurrentView() is SportRoomView

    override fun collapseLobbyTitle() {
        // Collapses the navigation title only when it is expanded.
        if (liveNavigation.checkTitleExpand()) liveNavigation.closeAll()
    }

    /**
     * 開啟私密房
     * @param liveid Int
     * @param schId Int
     */
    fun startPrivateRoom(liveid: Int, schId: Int) {
        presenter.startPrivateRoom(liveid, schId)
    }

    /**
     * 關閉私密房
     * @param liveId Int
     */
    fun closePrivateRoom(liveId: Int) {
        presenter.closePrivateRoom(liveId)
    }

    fun isCurrentItem(p: LiveMainNavigationBar.ClickPosition) =
        getLobbyPosition(p) == lobbyViewPager.currentItem

    /**
     * Maps a navigation position to a pager index. The default is 0 unless the caller passes its
     * own.
     */
    fun getLobbyPosition(p: LiveMainNavigationBar.ClickPosition, defaultValue: Int = 0) =
        liveNavigation.getPosition(p, defaultValue)

    /**
     * Returns null for an index at or beyond childCount.
     */
    fun FrameLayout.getOrNull(index: Int): View? =
        if (index < childCount) this[index] else null

    fun setViewPagerSwipeable(isSwipeable: Boolean) {
        // Does nothing while a room change is in progress, or before the pager has an adapter,
        // which initLobbyViewPager sets.
        if (isChangeViewing) return
        logger.debug("setViewPagerSwipeable: $isSwipeable")
        lobbyViewPager.takeIf {
            it.adapter != null
        }?.setSwipeable(isSwipeable)
    }

    /**
     * 原生widget 搜尋框顯示狀態
     * @return Boolean
     */
    val isSearchShowing get() = liveNavigation.searchIsShow()

    /**
     * Reading this builds the lazy member window if it does not exist yet.
     */
    val isMoreShowing get() = memberWindow.isShowing

    fun showAndHideBeautyPreView(preViewUrl: String?, liveId: Int) = runOnUiThread {
        logger.debug(
            "showAndHideBeautyPreView liveId:$liveId, url: $preViewUrl, visibility: ${
            this.ivFirstLoad.visibility}"
        )

        // A null or empty URL hides the preview and drops its drawable.
        if (preViewUrl.isNullOrEmpty()) {
            ivFirstLoad.visibility = View.GONE
            ivFirstLoad.setImageDrawable(null)
            return@runOnUiThread
        }

        // An account that is not a depositor and has memberStatus 0 gets no preview. A null
        // accountInfo falls through and the preview is shown.
        if (SmCache.accountInfo?.isDeposit != true) {
            val accountInfo = SmCache.accountInfo
            if (accountInfo != null && accountInfo.memberStatus == 0) {
                ivFirstLoad.visibility = View.GONE
                ivFirstLoad.setImageDrawable(null)
                return@runOnUiThread
            }
        }

        ivFirstLoad.setBackgroundColor(Color.TRANSPARENT)
        ivFirstLoad.visibility = View.VISIBLE

        // Backslashes become slashes before loading; for example, a\b.jpg becomes a/b.jpg. The
        // listener blurs the bitmap and paints a black background.
        val imgHostUrl = ImgHostUrl(preViewUrl.replace("\\", "/"))
        Glide.with(this)
            .asBitmap()
            .load(imgHostUrl)
            .addListener(
                LiveActivityShowAndHideBeautyPreViewClosure1x1(
                    imgHostUrl,
                    this
                )
            )
            .into(ivFirstLoad)
    }

    /**
     * Ends maintenance: it closes an introduction page, shows a locked, non-logout tip whose
     * confirmation goes to LiveActivityDoMtOverClosure1x1, and resets Repo's MTV state.
     */
    private fun doMtOver(checkMsg: String?) {
        logger.debug("do mt_over orgString: $checkMsg")
        runOnUiThread {
            when (val view = getCurrentView()) {
                is BeautyIntroductionViewV2 -> {
                    view.closeAll()
                }
                else -> { /* skip. */ }
            }
            showMsg(
                R.string.sm_maintain_over_tip,
                true,
                false,
                LiveActivityDoMtOverClosure1x1(this)
            )
            Repo.resetRsMTV()
        }
    }

    internal fun doReconnect(fromCloseAll: Boolean, from: String) {
        // The front view is read before posting. Nothing is done while the maintain view is in
        // front.
        val c = getCurrentView()
        logger.debug("check??? ${c?.javaClass?.simpleName} from: $from, fromCloseAll: $fromCloseAll")
        c.let { view ->
            if (view == maintainView) return
            runOnUiThread {
                // A room in the room container reconnects first. Otherwise the front view
                // reconnects if it implements ViewDataChange.
                when (val rCView = liveRoomContainer.getCurrentView()) {
                    is BeautyPagerViewV2 -> {
                        rCView.reconnectRoom(fromCloseAll)
                    }
                    is SportRoomView -> {
                        rCView.reconnect(fromCloseAll)
                    }
                    is ShowRoomCloseView -> {
                        rCView.reconnect(fromCloseAll)
                    }
                    else -> {
                        (view as? ViewDataChange)?.reconnect(fromCloseAll)
                    }
                }
            }
        }
    }

    private fun doChatReconnect(fromCloseAll: Boolean, from: String) {
        val c = liveRoomContainer.getCurrentView()
        logger.debug("check??? ${c?.javaClass?.simpleName} from: $from, fromCloseAll: $fromCloseAll")
        // Only room views reconnect chat, and nothing happens while maintenance is visible.
        if (maintainView.visibility == View.VISIBLE) return
        runOnUiThread {
            when (c) {
                is SportRoomView -> {
                    c.reConnectChat(fromCloseAll)
                }
                is BeautyPagerViewV2 -> {
                    c.reconnectChat(fromCloseAll)
                }
                else -> {
                    // skip
                }
            }
        }
    }

    private fun doBan(checkMsg: String?) {
        logger.debug("do ban orgString: $checkMsg")
        // Both streams stop at once, before the ban message is posted to the UI thread.
        Repo.stopRs()
        Repo.stopCRs()
        runOnUiThread {
            showMsg(R.string.sm_member_be_banned, true)
        }
    }

    override fun updateSticker() {
        // Runs through presenter.activityCall and refreshes stickers only in a room view.
        presenter.activityCall({
            val currentView = liveRoomContainer.getCurrentView()
            logger.info("refresh sticker view ${currentView?.javaClass?.simpleName}")
            when (currentView) {
                is SportRoomView -> currentView.notifySticker()
                is BeautyPagerViewV2 -> currentView.notifySticker()
            }
        })
    }

    /**
     * receive every websocket push.
     */
    internal suspend fun registerRsEvent(testProject: Boolean) {
        // Only registrations added to deferredList are awaited at the end. The AddLive, AddInfo,
        // UpdateGC, AddGC, CWsNoCon, CWsNoCon2Establish and both UnKnow registrations are started
        // but not added to the list.
        val deferredList = mutableListOf<Deferred<*>>()

        // Each push type gets its own Repo.rs() handle, which the then() closure uses to register
        // the callback on its wsRepo.
        val updateBPush = Repo.rs()
        deferredList.add(
            Callback.create(UpdateB::class.java, this, LiveActivityRegisterRsEventInlinedOnEventClosure {
                presenter.refreshDepositPoint(SmApiRequest.Strategy.NOCACHE)
            }).then(LiveActivityRegisterRsEventInlinedOnEventClosure2(updateBPush))
        )

        // testProject skips the CheckLS subscription and its login check.
        if (!testProject) {
            val checkLsPush = Repo.rs()
            deferredList.add(
                Callback.create(CheckLS::class.java, this, LiveActivityRegisterRsEventInlinedOnEventClosure3 {
                    presenter.checkLogin()
                }).then(LiveActivityRegisterRsEventInlinedOnEventClosure4(checkLsPush))
            )
        }

        val addDPush = Repo.rs()
        deferredList.add(
            Repo.RsPushBuffer(addDPush.wsRepo, AddD::class.java, 1000L).onEvent(this) {
                logger.info("it:$it")
                it.forEach { addD ->
                    addD?.orgString?.let { org ->
                        val resp = try {
                            gson.fromJson<DomainResp>(
                                org.toValidJson(true),
                                LiveActivityRegisterRsEventClosure6x1().type
                            )
                        } catch (e: Throwable) {
                            SmApp.logger.warn(e.message.toString())
                            null
                        }
                        resp?.let { r ->
                            SmCache.addDomain(r.domain, r.sn, true)
                        }
                    }
                }
            }
        )

        val delDPush = Repo.rs()
        deferredList.add(
            Repo.RsPushBuffer(delDPush.wsRepo, DelD::class.java, 1000L).onEvent(this) {
                logger.info("it:$it")
                it.forEach { delD ->
                    delD?.orgString?.let { org ->
                        val resp = try {
                            gson.fromJson<DelDomainResp>(
                                org.toValidJson(true),
                                LiveActivityRegisterRsEventClosure8x1().type
                            )
                        } catch (e: Throwable) {
                            SmApp.logger.warn(e.message.toString())
                            null
                        }
                        resp?.let { r ->
                            SmCache.delDomain(r.domain, r.sn)
                        }
                    }
                }
            }
        )

        val updateDPush = Repo.rs()
        deferredList.add(
            Repo.RsPushBuffer(updateDPush.wsRepo, UpdateD::class.java, 1000L).onEvent(this) {
                logger.info("it:$it")
                it.forEach { updateD ->
                    updateD?.orgString?.let { org ->
                        val resp = try {
                            gson.fromJson<DomainResp>(
                                org.toValidJson(true),
                                LiveActivityRegisterRsEventClosure10x1().type
                            )
                        } catch (e: Throwable) {
                            SmApp.logger.warn(e.message.toString())
                            null
                        }
                        resp?.let { r ->
                            SmCache.updateDomain(r.domain, r.sn)
                        }
                    }
                }
            }
        )

        val addLivePush = Repo.rs()
        // For AddLive, an open beauty pager subscribes when mem.isLike is not 1. For example,
        // isLike 1 gives setRoomSubscribe(false).
        Callback.create(AddLive::class.java, this, LiveActivityRegisterRsEventInlinedOnEventClosure5 {
            it?.orgString?.let { org ->
                val resp = try {
                    gson.fromJson<AddLiveResp>(
                        org.toValidJson(true),
                        LiveActivityRegisterRsEventClosure12x1().type
                    )
                } catch (e: Throwable) {
                    SmApp.logger.warn(e.message.toString())
                    null
                }
                resp?.let { r ->
                    (liveRoomContainer.getOrNull(0) as? BeautyPagerViewV2)?.setRoomSubscribe(
                        r.mem.isLike != 1
                    )
                }
            }
        }).then(LiveActivityRegisterRsEventInlinedOnEventClosure6(addLivePush))

        val addInfoPush = Repo.rs()
        // For AddInfo, the same isLike rule applies to an introduction page in the full container.
        Callback.create(AddInfo::class.java, this, LiveActivityRegisterRsEventInlinedOnEventClosure7 {
            it?.orgString?.let { org ->
                val resp = try {
                    gson.fromJson<AddLiveResp>(
                        org.toValidJson(true),
                        LiveActivityRegisterRsEventClosure13x1().type
                    )
                } catch (e: Throwable) {
                    SmApp.logger.warn(e.message.toString())
                    null
                }
                resp?.let { r ->
                    (liveFullContainer.getOrNull(0) as? BeautyIntroductionViewV2)?.setRoomSubscribe(
                        r.mem.isLike != 1
                    )
                }
            }
        }).then(LiveActivityRegisterRsEventInlinedOnEventClosure8(addInfoPush))

        Repo.resetRsMTV()

        val maintainPush = Repo.rs()
        deferredList.add(
            Callback.create(Maintain::class.java, this, LiveActivityRegisterRsEventInlinedOnEventClosure9 {
                runOnUiThread {
                    // Ignored when a logout message is up or maintenance is already showing.
                    if (smMsgDialog?.isLogout != true && maintainView.visibility != View.VISIBLE) {
                        mlAlliance.transitionToStart()
                        dismissAllWindowAndDialog()
                        setActionLock(false)
                        // If the front view is a room, it handles maintenance itself. Otherwise
                        // the front view's ViewDataChange is told, and then any room underneath is
                        // told as well.
                        val isRoomMaintained = when (val currentView = getCurrentView()) {
                            is BeautyPagerViewV2 -> {
                                currentView.maintain()
                                true
                            }
                            is SportRoomView -> {
                                currentView.maintain()
                                true
                            }
                            else -> {
                                (currentView as? ViewDataChange)?.maintain()
                                false
                            }
                        }
                        if (!isRoomMaintained) {
                            when (val roomView = liveRoomContainer.getCurrentView()) {
                                is BeautyPagerViewV2 -> roomView.maintain()
                                is SportRoomView -> roomView.maintain()
                            }
                        }
                        // The maintain view is shown only after the other views were told. Once it
                        // is visible, getCurrentView returns it instead of them.
                        maintainView.visibility = View.VISIBLE
                        (lobbyViewPager.adapter as? SwipeViewPagerAdapter)?.stopView(lobbyViewPager.currentItem)
                        liveNavigation.searchIsShow()
                        setFullScreen(false)
                    }
                }
            }).then(LiveActivityRegisterRsEventInlinedOnEventClosure10(maintainPush))
        )

        val maintainOverPush = Repo.rs()
        deferredList.add(
            Callback.create(MaintainOver::class.java, this, LiveActivityRegisterRsEventInlinedOnEventClosure11 {
                doMtOver(it?.orgString)
            }).then(LiveActivityRegisterRsEventInlinedOnEventClosure12(maintainOverPush))
        )

        val banPush = Repo.rs()
        // Ban is subscribed twice, once through LiveActivityRegisterRsEventInlinedOnEventClosure14
        // and once on the chat websocket. Both lead to doBan.
        deferredList.add(
            Callback.create(Ban::class.java, this, LiveActivityRegisterRsEventInlinedOnEventClosure13 {
                doBan(it?.orgString)
            }).then(LiveActivityRegisterRsEventInlinedOnEventClosure14(banPush))
        )

        val chatBanPush = Repo.rs()
        deferredList.add(
            Callback.create(Ban::class.java, this, LiveActivityRegisterRsEventInlinedOnEventCClosure {
                doBan(it?.orgString)
            }).then(LiveActivityRegisterRsEventInlinedOnEventCClosure2(chatBanPush))
        )

        val checkSnPush = Repo.rs()
        // A CheckSN push only updates the cached server time.
        deferredList.add(
            Callback.create(CheckSN::class.java, this, LiveActivityRegisterRsEventInlinedOnEventClosure15 {
                logger.debug("activity receive checksn")
                it?.orgString?.let { org ->
                    val resp = try {
                        gson.fromJson<CheckSNResp>(
                            org.toValidJson(true),
                            LiveActivityRegisterRsEventInvokeInlinedFromJsonOrNullDefaultClosure22x1().type
                        )
                    } catch (e: Throwable) {
                        SmApp.logger.warn(e.message.toString())
                        null
                    }
                    resp?.let { r ->
                        SmCache.updateServerTime(r.date)
                    }
                }
            }).then(LiveActivityRegisterRsEventInlinedOnEventClosure16(checkSnPush))
        )

        val updateGcPush = Repo.rs()
        val updateGcBuffer = Repo.RsPushBuffer(updateGcPush.wsRepo, UpdateGC::class.java, 1000L)
        // UpdateGC batches are merged and edit the cached combo and gift maps in place. Ids not
        // already cached are ignored, and a missing cache entry starts as an empty map.
        Repo.RsPushBufferMerge(
            updateGcBuffer.wsRepo,
            updateGcBuffer.clz,
            updateGcBuffer.bufferTime,
            merge = LiveActivityRegisterRsEventInlinedMergePDefaultClosure(Repo.RsPushBuffer.Companion)
        ).onEventP(this) {
            val giftComboInfoMap: MutableMap<String, WsData.GiftComboInfoData> =
                SmCache.get("GiftComboInfoMap").obj as MutableMap<String, WsData.GiftComboInfoData>?
                    ?: mutableMapOf()
            val giftList: MutableMap<String, WsData.GiftData> =
                SmCache.get("GiftComboGiftsMap").obj as MutableMap<String, WsData.GiftData>?
                    ?: mutableMapOf()
            var resultSnMax = -1L
            var resultIndex: ArrayList<Int>? = null

            it.filterNotNull().forEach { resp ->
                resp.giftComboInfo.forEach { upHit ->
                    giftComboInfoMap[upHit.gcId]?.let { orgHit ->
                        orgHit.gcName = upHit.gcName
                        orgHit.giftIndex = upHit.giftIndex
                    }
                }

                resp.gift.forEach { upGc ->
                    giftList[upGc.id]?.run {
                        name = upGc.name
                        num = upGc.num
                        preview = upGc.preview
                    }
                }

                // The combo index list comes from the batch entry with the highest sn. For
                // example, with sn 5 and sn 7 in one batch, 7's list wins. Starting at -1 lets the
                // first entry with sn ≥ 0 win.
                if (resp.sn > resultSnMax) {
                    resultSnMax = resp.sn
                    resultIndex = resp.giftComboIndex
                }
            }

            sortGiftComboAndUpdate(giftList, giftComboInfoMap, resultIndex)
        }

        val addGcPush = Repo.rs()
        val addGcBuffer = Repo.RsPushBuffer(addGcPush.wsRepo, AddGC::class.java, 1000L)
        // AddGC builds fresh maps. Gifts from all entries are merged, with later ids overwriting
        // earlier ones, while combo info is kept only from the highest-sn entry.
        Repo.RsPushBufferMerge(
            addGcBuffer.wsRepo,
            addGcBuffer.clz,
            addGcBuffer.bufferTime,
            merge = LiveActivityRegisterRsEventInlinedMergePDefaultClosure2(Repo.RsPushBuffer.Companion)
        ).onEventP(this) {
            val giftList: MutableMap<String, WsData.GiftData> = mutableMapOf()
            val giftComboInfoMap: MutableMap<String, WsData.GiftComboInfoData> = mutableMapOf()
            var resultIndex: ArrayList<Int>? = null
            var resultSnMax = -1L

            it.filterNotNull().forEach { resp ->
                giftList.putAll(resp.gift.map { gift -> gift.id to gift }.toMap())

                if (resp.sn > resultSnMax) {
                    resultSnMax = resp.sn
                    resultIndex = resp.giftComboIndex
                    giftComboInfoMap.clear()
                    giftComboInfoMap.putAll(resp.giftComboInfo.map { gcInfo ->
                        gcInfo.gcId to gcInfo
                    }.toMap())
                }
            }

            sortGiftComboAndUpdate(giftList, giftComboInfoMap, resultIndex)
        }

        val pWsNoConPush = Repo.rs()
        deferredList.add(
            Callback.create(PWsNoCon::class.java, this, LiveActivityRegisterRsEventInlinedOnEventClosure17 {
                val c = getCurrentView()
                logger.debug("check??? ${c?.javaClass?.simpleName} PWsNoCon")
                runOnUiThread {
                    when (c) {
                        is BeautyPagerViewV2 -> {
                        }
                        is SportRoomView -> {
                        }
                        else -> {
                            // skip
                        }
                    }
                }
            }).then(LiveActivityRegisterRsEventInlinedOnEventClosure18(pWsNoConPush))
        )

        val pWsNoCon2EstablishPush = Repo.rs()
        // The primary websocket's re-established push is handled by
        // LiveActivityRegisterRsEventClosure28.
        deferredList.add(
            Callback.create(
                PWsNoCon2Establish::class.java,
                this,
                LiveActivityRegisterRsEventInlinedOnEventClosure19(
                    LiveActivityRegisterRsEventClosure28(testProject, this)
                )
            ).then(LiveActivityRegisterRsEventInlinedOnEventClosure20(pWsNoCon2EstablishPush))
        )

        val cWsNoConPush = Repo.rs()
        // A chat disconnect push disconnects chat in the room view currently in the room
        // container.
        Callback.create(CWsNoCon::class.java, this, LiveActivityRegisterRsEventInlinedOnEventCClosure3 {
            val c = liveRoomContainer.getCurrentView()
            logger.debug("check??? ${c?.javaClass?.simpleName} onCWsNoCon")
            runOnUiThread {
                when (c) {
                    is SportRoomView -> {
                        c.disConnectChat()
                    }
                    is BeautyPagerViewV2 -> {
                        c.disconnectChat()
                    }
                    else -> {
                        // skip
                    }
                }
            }
        }).then(LiveActivityRegisterRsEventInlinedOnEventCClosure4(cWsNoConPush))

        val cWsNoCon2EstablishPush = Repo.rs()
        Callback.create(CWsNoCon2Establish::class.java, this, LiveActivityRegisterRsEventInlinedOnEventCClosure5 {
            // A null push counts as fromCloseAll = false.
            doChatReconnect(it?.fromCloseAll ?: false, "onCWsNoCon2Establish")
        }).then(LiveActivityRegisterRsEventInlinedOnEventCClosure6(cWsNoCon2EstablishPush))

        val updateDiPush = Repo.rs()
        deferredList.add(
            Callback.create(UpdateDI::class.java, this, LiveActivityRegisterRsEventInlinedOnEventClosure21 {
                it?.orgString?.let { org ->
                    val resp = try {
                        gson.fromJson<GetDIResp>(
                            org.toValidJson(true),
                            LiveActivityRegisterRsEventInvokeInlinedFromJsonOrNullDefaultClosure32x1().type
                        )
                    } catch (e: Throwable) {
                        SmApp.logger.warn(e.message.toString())
                        null
                    }
                    resp?.let { r ->
                        doDI(r, false, true)
                    }
                }
            }).then(LiveActivityRegisterRsEventInlinedOnEventClosure22(updateDiPush))
        )

        val unKnowPush = Repo.rs()
        Callback.create(UnKnow::class.java, this, LiveActivityRegisterRsEventInlinedOnEventClosure23 {
            val currentTime = SystemClock.elapsedRealtime()
            // Reconnects at most once per 3000 ms of elapsedRealtime. For example, with the last
            // run at 6000 ms, a push at 10000 ms runs (gap 4000), one at 11500 ms is skipped, and
            // one at 13001 ms runs.
            if (currentTime - SmCache.pRsUnKnowTime > 3000L) {
                SmCache.pRsUnKnowTime = currentTime
                doReconnect(true, "onUnKnow")
            }
        }).then(LiveActivityRegisterRsEventInlinedOnEventClosure24(unKnowPush))

        val chatUnKnowPush = Repo.rs()
        // Chat unknown pushes use their own timestamp, so they throttle independently of the
        // primary stream.
        Callback.create(UnKnow::class.java, this, LiveActivityRegisterRsEventInlinedOnEventCClosure7 {
            val currentTime = SystemClock.elapsedRealtime()
            if (currentTime - SmCache.cRsUnKnowTime > 3000L) {
                SmCache.cRsUnKnowTime = currentTime
                doChatReconnect(true, "onUnKnow")
            }
        }).then(LiveActivityRegisterRsEventInlinedOnEventCClosure8(chatUnKnowPush))

        // Suspends until every registration added to the list completes.
        deferredList.awaitAll()
    }

    internal fun getDI(forceUpdate: Boolean) {
        val rs = Repo.rs(GetDI())
        rs.sendPRs(rs.action, Callback.create(GetDIResp::class.java, this, { resp ->
            if (resp == null) return@create
            // Applied with reset = false. A successful response while the maintain view is visible
            // ends maintenance through doMtOver.
            doDI(resp, forceUpdate, false)
            if (maintainView.visibility == View.VISIBLE) doMtOver("from getDI")
        }, timeout = rs.timeout, timeoutCb = rs.timeoutCb, sendFailCb = rs.sendFailCb))
    }

    private fun doDI(r: GetDIResp, forceUpdate: Boolean, reset: Boolean) = runOnUiThread {
        r.let { resp ->
            resp.title?.let {
                // A title refreshes the cached value and an open member window. A picture updates
                // the banner on the beauty or show-activity page.
                SmCache.setUT(it)
                if (memberWindow.isShowing) memberWindow.updateUT()
            }
            resp.pic?.let {
                SmCache.setBanner(it)
                when (val currentPageView = getCurrentView()) {
                    is BeautyView -> currentPageView.updateBanner(forceUpdate, reset)
                    is ShowActivityView -> currentPageView.updateBanner(forceUpdate, reset)
                }
            }
            resp.showAct?.let {
                // The pager is rebuilt only when the presence of the ShowActivityView page
                // changes. The page is added at index 0 or removed, and the current index shifts
                // by one to keep the same page selected.
                val isShowAct = it != 0
                liveNavigation.updateHeaderList(isShowAct)

                val currentPagerAdapter =
                    lobbyViewPager.adapter as? SwipeViewPagerAdapter ?: return@runOnUiThread
                val currentChildCount = lobbyViewPager.currentItem
                var isChildDirty = false
                val currentViewList = currentPagerAdapter.viewList.toMutableList()
                val showActView = currentViewList.firstOrNull { it is ShowActivityView }
                var newChildCount = currentChildCount
                if (isShowAct) {
                    if (showActView == null) {
                        isChildDirty = true
                        currentViewList.add(0, ShowActivityView(this))
                        newChildCount++
                    }
                } else {
                    if (showActView != null) {
                        isChildDirty = true
                        currentViewList.remove(showActView)
                        newChildCount--
                    }
                }
                if (isChildDirty) {
                    mlAlliance.transitionToStart()
                    // Every page is kept alive offscreen.
                    lobbyViewPager.offscreenPageLimit = currentViewList.size
                    lobbyViewPager.adapter = SwipeViewPagerAdapter(currentViewList)
                    // When the shifted index falls out of range, defaultH picks the page: 3 is
                    // Beauty, 1 is Sport, 2 is Show, anything else index 0. For example, removing
                    // the activity page while it was current gives -1, so defaultH decides.
                    val targetItem = if (newChildCount < 0 || newChildCount >= currentViewList.size)
                        when (resp.defaultH) {
                            3 -> LiveMainNavigationBar.ClickPosition.Beauty
                            1 -> LiveMainNavigationBar.ClickPosition.Sport
                            2 -> LiveMainNavigationBar.ClickPosition.Show
                            else -> null
                        }?.let { p ->
                            getLobbyPosition(p)
                        } ?: 0
                    else newChildCount
                    lobbyViewPager.setCurrentItem(targetItem)
                    val adapter =
                        lobbyViewPager.adapter as? SwipeViewPagerAdapter ?: return@runOnUiThread
                    // onIDLE is called on the new adapter directly after the page is set.
                    adapter.onIDLE(lobbyViewPager.currentItem)
                }
            }
        }
    }

    /**
     * 首次進入時 先顯示http getInfo 成功後執行
     * @param programMode Int
     * @param roomId Int?
     */
    private fun initLobbyViewPager(programMode: Int, roomId: Int?) {
        // The page order must match the navigation bar's tabList, because onPageSelected looks up
        // tabList by the same position.
        val isActivity = SmApp.instance.getRoomData()?.isActivity ?: false
        liveNavigation.updateHeaderList(isActivity)

        val fragmentList: List<View> = if (isActivity) {
            listOf(
                ShowActivityView(this),
                BeautyView(this),
                SportView(this),
                ShowView(this)
            )
        } else {
            listOf(
                BeautyView(this),
                SportView(this),
                ShowView(this)
            )
        }

        // All lobby pages stay alive offscreen.
        lobbyViewPager.offscreenPageLimit = fragmentList.size
        lobbyViewPager.adapter = SwipeViewPagerAdapter(fragmentList)

        lobbyViewPager.addOnPageChangeListener(object :
            ViewPager.OnPageChangeListener {
            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int
            ) {
                // skip.
            }

            override fun onPageSelected(position: Int) {
                (lobbyViewPager.adapter as SwipeViewPagerAdapter).updatePosition(position)
                // A position outside tabList falls back to Beauty.
                val item = liveNavigation.tabList.let {
                    if (position in 0..it.lastIndex) {
                        it[position]
                    } else {
                        LiveMainNavigationBar.ClickPosition.Beauty
                    }
                }
                liveNavigation.changePageViewOnly(item)
                liveNavigation.clearFocusAndShowTitle()
            }

            override fun onPageScrollStateChanged(state: Int) {
                when (state) {
                    ViewPager.SCROLL_STATE_IDLE -> {
                        (lobbyViewPager.adapter as SwipeViewPagerAdapter).onIDLE(lobbyViewPager.currentItem)
                    }
                    ViewPager.SCROLL_STATE_DRAGGING -> {
                        (lobbyViewPager.adapter as SwipeViewPagerAdapter).startDragging(lobbyViewPager.currentItem)
                    }
                }
            }
        })

        // The start tab is chosen in order: the activity tab, then Sport when a roomId is given,
        // then programMode (1 Sport, 2 Show, 3 Beauty, anything else Sport).
        if (isActivity) {
            liveNavigation.changePage(LiveMainNavigationBar.ClickPosition.Activity)
            return
        }

        if (roomId != null) {
            liveNavigation.changePage(LiveMainNavigationBar.ClickPosition.Sport)
            return
        }

        when (programMode) {
            1 -> {
                liveNavigation.changePage(LiveMainNavigationBar.ClickPosition.Sport)
            }
            2 -> {
                liveNavigation.changePage(LiveMainNavigationBar.ClickPosition.Show)
            }
            3 -> {
                liveNavigation.changePage(LiveMainNavigationBar.ClickPosition.Beauty)
            }
            else -> {
                liveNavigation.changePage(LiveMainNavigationBar.ClickPosition.Sport)
            }
        }
    }

    fun applyFirstInfo(resp: GetFirstInfoResp) {
        updateAvatar(resp.headShotUrl)
        SmCache.updatePrivateTime(resp.totalTime)
        SmCache.setAllowDonate(resp.allowDonate)
        val data = SmApp.instance.getRoomData()
        // The room id comes from SmApp's room data first, then from the response. A value counts
        // only if it is non-empty, not "0" and parses as an Int. For example, "0" in the room data
        // with "123" in the response gives 123.
        val roomId = data?.let {
            it.roomId?.takeIf { id ->
                id.isNotEmpty() && id != "0"
            }?.toIntOrNull()
        } ?: resp.roomID.takeIf { it.isNotEmpty() && it != "0" }?.toIntOrNull()

        // The lobby pager must exist before a room opens over it.
        initLobbyViewPager(resp.programMode, roomId)

        if (roomId != null) {
            // The sport room opens through changeToViewFull, so it is dropped if actionLock is
            // already held. Without a room, a valid activityRoomID opens the show activity room
            // instead.
            changeToViewFull(
                "LIVE_INDEX_SPORT_ROOM",
                WsData.RoomDataItem(
                    roomId, 1, null, null, null, null, null, null,
                    null, null, null, null, null, null, null, null
                ),
                true
            )
        } else {
            val showActivityId =
                resp.activityRoomID?.takeIf { it.isNotEmpty() && it != "0" }?.toIntOrNull()
            if (showActivityId != null) {
                changeToViewFull(
                    "LIVE_INDEX_SHOW_ACTIVITY_ROOM",
                    WsData.RoomDataItem(
                        showActivityId, 4, null, null, null, null, null, null,
                        null, null, null, null, null, null, null, null
                    ),
                    true
                )
            }
        }
        // The room data is cleared after one use, so a later call relies on the response alone.
        SmApp.instance.clearRoomData()

        // Posted to the pager, so hideSmartLine runs after this pass of setup.
        lobbyViewPager.post {
            SmApp.instance.smLoginUtil?.hideSmartLine()
        }
    }

    internal fun getVersion() {
        val rs = Repo.rs(Version())
        // The version response is handled by LiveActivityGetVersionClosure.
        rs.sendPRs(
            rs.action,
            Callback.create(
                VersionResp::class.java,
                this,
                LiveActivityGetVersionClosure,
                timeout = rs.timeout,
                timeoutCb = rs.timeoutCb,
                sendFailCb = rs.sendFailCb
            )
        )
    }

    /**
     * Reorders combo info and gifts, then caches and shows them. The input maps are modified:
     * matched keys are removed from them.
     */
    private fun sortGiftComboAndUpdate(
        giftMap: MutableMap<String, WsData.GiftData>?,
        giftComboInfoMap: MutableMap<String, WsData.GiftComboInfoData>?,
        giftComboIndexList: ArrayList<Int>?
    ) {
        giftMap ?: return
        giftComboInfoMap ?: return

        val targetMap = mutableMapOf<String, WsData.GiftComboInfoData>()
        // Combo entries named in the index list come first, in list order, followed by the rest.
        // For example, index [3, 1] with keys {1, 2, 3} gives the order 3, 1, 2, since
        // mutableMapOf keeps insertion order.
        giftComboIndexList?.forEach {
            val key = it.toString()
            giftComboInfoMap[key]?.let { v ->
                targetMap[key] = v
                giftComboInfoMap.remove(key)
            }
        }
        targetMap.putAll(giftComboInfoMap)

        // A null index list leaves the cached GiftComboList unchanged.
        giftComboIndexList?.let {
            SmCache.put("GiftComboList", it)
        }

        SmCache.put("GiftComboInfoMap", targetMap)

        val giftTargetMap = mutableMapOf<String, WsData.GiftData>()
        // Gifts follow the ordered combos' giftIndex lists, and gifts not listed anywhere come
        // last.
        targetMap.toList().forEach {
            it.second.giftIndex?.forEach { index ->
                val key = index.toString()
                giftMap[key]?.let { v ->
                    giftTargetMap[key] = v
                    giftMap.remove(key)
                }
            }
        }
        giftTargetMap.putAll(giftMap)

        SmCache.put("GiftComboGiftsMap", giftTargetMap)

        giftTargetMap.values.toList().putGiftMap()

        // Only a room view in front redraws its gift view.
        runOnUiThread {
            val v = getCurrentView()
            when {
                v is SportRoomView -> {
                    v.updateGiftView()
                }

                v is BeautyPagerViewV2 -> {
                    v.updateGiftView()
                }

                else -> {
                    // skip
                }
            }
        }
    }

    fun updatePrivateTime(time: Int) {
        SmCache.updatePrivateTime(time)
    }

    val currentView: View?
        @JvmName("currentView") get() = getCurrentView()

    fun getCurrentView(): View? {
        // Null only when the maintain view is hidden and every container, including the pager, is
        // empty.
        return when {
            maintainView.visibility == View.VISIBLE -> {
                maintainView
            }

            liveFullContainer.childCount > 0 -> {
                liveFullContainer.getCurrentView()
            }

            liveRoomContainer.childCount > 0 -> {
                liveRoomContainer.getCurrentView()
            }

            liveSecondContainer.childCount > 0 -> {
                liveSecondContainer.getCurrentView()
            }

            lobbyViewPager.childCount > 0 -> {
                lobbyViewPager.currentItemView
            }

            else -> null
        }
    }

    fun updateAvatar(headShotUrl: String) {
        // The URL is mapped to a HeadIcon, and both the member window and the head dialog are
        // updated.
        val icon = SelectHeadDialog.HeadIcon.getEnum(headShotUrl)
        memberWindow.updateIcon(icon)
        selectHeadDialog?.updateSelect(icon)
    }

    /**
     * 選取頭像用的 dialog
     */
    private fun initSelectHeadDialog() {
        selectHeadDialog = SelectHeadDialog(this, object : SelectHeadDialog.OnDialogListener {
            // The member window shows the chosen icon at once, and the presenter is then asked to
            // save it.
            override fun onSubmit(selectHead: SelectHeadDialog.HeadIcon) {
                memberWindow.updateIcon(selectHead)
                presenter.updateAvatar(selectHead)
            }
        })
    }

    private fun initKeyboarHeightProvider() {
        keyboardHeightProvider = KeyboardHeightProvider(this)
    }
}
