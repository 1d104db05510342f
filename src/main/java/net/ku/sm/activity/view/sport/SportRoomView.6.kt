package net.ku.sm.activity.view.sport

import android.content.Context
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.view.View
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.isVisible
import androidx.core.view.updateLayoutParams
import androidx.recyclerview.widget.LinearLayoutManager
import net.ku.ku.module.common.util.ClickType
import net.ku.ku.module.common.util.OnCustomClickListener
import net.ku.ku.module.common.util.setCustomClickListener
import net.ku.sm.R
import net.ku.sm.activity.LiveActivity
import net.ku.sm.activity.TouchBgContract
import net.ku.sm.activity.ViewContract
import net.ku.sm.activity.view.beautyInroduction.IntroductionTarget
import net.ku.sm.activity.view.room.RoomPlayerControlView
import net.ku.sm.data.SmCache
import net.ku.sm.data.ws.response.WsData
import net.ku.sm.service.resp.FirstRoomResp
import net.ku.sm.ui.SwipeViewPagerContentLayout
import net.ku.sm.util.HlsTestResult
import net.ku.sm.util.SldpHlsTestResult
import net.ku.sm.util.ViewDataChange
import net.ku.sm.util.danmaku.DanmakuHelper
import net.ku.sm.util.extensions.addTouchAlphaEffect
import net.ku.sm.util.keyboard.KeyboardHeightObserver

open class SportRoomView(context: Context) : ConstraintLayout(context), KeyboardHeightObserver,
    TouchBgContract, ViewDataChange {

    private val dmkHelper: DanmakuHelper
    private var viewListener: ViewContract? = null
    private var firstRoomResp: FirstRoomResp? = null
    private var hlsTestResult: HlsTestResult? = null
    private var isHlsTest = false
    private var isSetDefaultEnd = false
    private var sldpHlsTestResult: SldpHlsTestResult? = null
    private var wsData: WsData.RoomDataItem? = null
    private val viewPagerList: List<SwipeViewPagerContentLayout>

    // Second channel group: opens the MC list when it holds several entries,
    // otherwise switches to its only stream when no preview is set.
    private fun onSwitchToMcClick(view: View) {
        showPlayerControlers()
        // The MC switch needs exactly two channel groups; index 1 is the second group, whose
        // entries are the MC streams.
        if (!getFirstRoomResp()?.data?.sw.isNullOrEmpty() && getFirstRoomResp()?.data?.sw?.size == 2) {
            getFirstRoomResp()?.data?.sw?.get(1)?.let { list ->
                if (list.size > 1) {
                    getRoomPlayerControl().ivChannelSwitch.performClick()
                } else if (getFirstRoomResp()?.data?.preview.isNullOrEmpty()) {
                    // Only one MC stream exists and no preview is active, so switching goes
                    // straight to it instead of opening a list of one.
                    switchMCStatus(list[0].schId, list[0].liveName)
                }
            }
        }
    }

    // With a preview set, switches back to the first stream of the first channel group.
    private fun onSwitchToMainClick(view: View) {
        showPlayerControlers()
        // Switching back to the main stream only applies while a preview is set and both channel
        // groups exist.
        if (!getFirstRoomResp()?.data?.preview.isNullOrEmpty()
            && !getFirstRoomResp()?.data?.sw.isNullOrEmpty()
            && getFirstRoomResp()?.data?.sw?.size == 2) {
            getFirstRoomResp()?.data?.sw?.get(0)?.let { list ->
                switchMCStatus(list[0].schId, "")
            }
        }
    }

    /**
     * In landscape the player drops its ratio and stretches to the parent bottom; in portrait it
     * uses a fixed 1:0.56 ratio and the bottom constraint is cleared by setting it to -1.
     */
    private fun resetFlRoomPlayerConstrain(orientation: Int) {
        getFlRoomPlayer().updateLayoutParams<ConstraintLayout.LayoutParams> {
            if(orientation == Configuration.ORIENTATION_LANDSCAPE) {
                this.dimensionRatio = null
                this.bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID
            }else {
                // With a width of 1000 px the player height becomes 560 px.
                this.dimensionRatio = "1:0.56"
                this.bottomToBottom = -1
            }
        }
    }
    private fun initListener() {
        getBtnRoomClose().addTouchAlphaEffect(getIvRoomClose())
        getBtnRoomClose().setOnClickListener {
            // While bullet mode is showing, the close button only leaves bullet mode instead of
            // closing the room.
            if (getTvBulletModeMsg().isShown) {
                changeBulletMode(false)
            } else {
                // The leave notice is sent only for rooms in NORMAL or PART status; goBackEvent
                // runs in every case.
                if(getFirstRoomResp()?.data?.status == enumRoomStatus.NORMAL.code || getFirstRoomResp()?.data?.status == enumRoomStatus.PART.code){
                    viewListener?.onTvLeaveRoom(getWsData()?.liveId ?: 0)
                }
                viewListener?.goBackEvent()
            }
        }


        // An empty listener keeps taps on the chat area from reaching views below it.
        getClRoomChat().setOnClickListener { }

        getClRoomRadarChart().setOnClickListener {
            viewListener?.onRadarChartBtnClicked()
        }

        getClRoomBeauty().setOnClickListener {
            viewListener?.changeToViewContent("LIVE_INDEX_BEAUTY_INTRODUCTION",
                IntroductionTarget(getWsData()?.liveId ?: 0,false, false))
        }

        getClRoomSport().setOnClickListener {
            viewListener?.changeToViewContent("LIVE_INDEX_SPORT_INTRODUCTION",
                IntroductionTarget(getWsData()?.liveId ?: 0,false, false))
        }

        getClRoomRank().setOnClickListener { viewListener?.changeToViewList(ViewContract.INDEX_GIFT_RANKING) }

        getIvRoomHead().addTouchAlphaEffect(alphaPositiveValue = 0.6f)

        getIvRoomHead().setCustomClickListener(ClickType(object: OnCustomClickListener {
            override fun mainEvent(view: View) {
                getRoomChatView().chatScrollToBottom()
                viewListener?.changeToViewFull("LIVE_INDEX_BEAUTY_INTRODUCTION",
                    IntroductionTarget(getWsData()?.liveId ?: 0,false, false, true))
                getGiftTest().collapse()
                getRoomPlayerControl().tbFullScreen.isChecked = true
                // The 300 ms delay lets the full-screen switch settle before the player controls
                // are hidden.
                getFlRoomPlayer().postDelayed({
                    hidePlayerControlers()
                }, 300)
            }
        }))

        getFlRoomPlayer().setOnClickListener {
            // The player tap toggles controls only in a NORMAL room that has channel groups; other
            // rooms ignore it.
            if(getFirstRoomResp()?.data?.status == enumRoomStatus.NORMAL.code
                && !getFirstRoomResp()?.data?.sw.isNullOrEmpty()) {
                if (isShown && getRoomPlayerControl().isShown) {
                    it.cancelHidePlayerControlers()
                    hidePlayerControlers()
                } else {
                    it.setHidePlayerControlers()
                    showPlayerControlers()
                }
            }
        }

        getRoomPlayerControl().setEvent(object : RoomPlayerControlView.OnRoomPlayerControlListener {
            override fun fullScreenChange(isChecked: Boolean) {
                if (viewListener?.isActionLock() == true){
                    // While actions are locked the toggle is reset to match the current
                    // orientation: checked in portrait, unchecked otherwise, so the switch cannot
                    // drift from the real screen mode.
                    getRoomPlayerControl().tbFullScreen.isChecked = (context.resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT)
                    return
                } else if(!isChecked && viewListener?.canChangeOrientation() == false){
                    getRoomPlayerControl().tbFullScreen.isChecked = true
                    return
                }

                getStickerAdapter().setFocusScrollMenu(true)
                if (isChecked) {


                    // Mode 1 is used for portrait and mode 2 for landscape; each is applied again
                    // with true once the system UI visibility changes after rotation.
                    resetScreenMode(1)
                    checkAndSetRoomPagerSwipe()

                    viewListener?.changeOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, View.OnSystemUiVisibilityChangeListener { visibility ->
                        resetScreenMode(1,true)
                        getRoomChatView().chatScrollToBottom()
                    })
                } else {
                    openOrCloseGiftMsg(false)
                    hideChatView()

                    // indexOf returns -1 when the chat view is not in the pager list; takeUnless
                    // only rejects values below -1, so -1 is passed through to setCurrentItem and
                    // 0 is used only when indexOf returns null.
                    getRoomBottomViewPager().setCurrentItem(viewPagerList.indexOf<SwipeViewPagerContentLayout>(getRoomChatView()).takeUnless { it < -1 } ?: 0)

                    resetScreenMode(2)

                    checkAndSetRoomPagerSwipe()

                    viewListener?.changeOrientation(ActivityInfo.SCREEN_ORIENTATION_USER_LANDSCAPE, View.OnSystemUiVisibilityChangeListener { visibility ->
                        resetScreenMode(2, true)
                        getRoomChatView().chatScrollToBottom()
                    })
                    getRoomChatView().dismissInputTip()
                }
            }

            override fun chatRoomChange(isChecked: Boolean) {
                viewListener?.cleanSystemUiVisibilityChangeListener()

                if (isChecked) {
                    // show chat view
                    getMxStreamLayout().setAspectRatio(0)
                    getRoomChatView().setInputEllipsize(false)
                    getRoomChatView().setInputToFullScreen(false)

                    // 顯示內容
                    showChatView()



                } else {
                    // hide chat view
                    getMxStreamLayout().setAspectRatio(3)

                    // 隱藏內容
                    hideChatView()

                }

                showPlayerControlers()
            }

            override fun volumeChange(isChecked: Boolean) {
                SmCache.volumeIsMute.set(!isChecked)
                if (isChecked) {
                    getMxStreamLayout().unmute()
                } else {
                    getMxStreamLayout().mute()
                }
                // Controls are shown only after default setup ends, so restoring the saved volume
                // on start does not pop them up.
                if(isSetDefaultEnd) {
                    showPlayerControlers()
                }
            }

            override fun onChannelSwitch() {
                // The MC list opens only when it is hidden, there are exactly two channel groups
                // and the second holds at least two streams; otherwise only the controls are
                // shown.
                if(getGroupMcList().visibility == VISIBLE
                    || getFirstRoomResp()?.data?.sw?.size != 2 || (getFirstRoomResp()?.data?.sw?.get(1)?.size ?: 0) < 2
                ){
                    showPlayerControlers()
                    return
                }

                (getRvMcList().layoutManager as LinearLayoutManager).scrollToPosition(0)
                getGroupMcList().isVisible = true

                // While bullet mode is showing, the list is drawn faded to 0.4 so the bullet
                // message stays readable.
                if(getTvBulletModeMsg().visibility == VISIBLE){
                    getRvMcList().alpha = .4f
                    getIvMcListCloseBg().alpha = .4f
                    getIvMcListClose().alpha = .4f
                } else {
                    getRvMcList().alpha = 1f
                    getIvMcListCloseBg().alpha = .65f
                    getIvMcListClose().alpha = .65f
                }

                // Views referenced by the group are enabled and shown one by one; this needs the
                // context to be a LiveActivity, otherwise the cast throws.
                getGroupMcList().referencedIds.forEach {
                    (context as LiveActivity).findViewById<View>(it)?.run {
                        isEnabled = true
                        isVisible = true
                    }
                }

                getGroupRoomSwitch().isVisible = false
                showPlayerControlers()
            }

            override fun onChannelRefresh() {

                // No new speed test is started while the video error group is visible.
                if (getGroupVideoError().visibility == VISIBLE) {
                    return
                }

                getFirstRoomResp()?.let {

                    // The next candidate comes from the HLS test result or the SLDP/HLS result
                    // depending on isHlsTest; a null result leaves sort null.
                    val sort = if (isHlsTest) {
                        hlsTestResult?.next()?.first
                    } else {
                        sldpHlsTestResult?.next()?.sort
                    }

                    getRoomPlayerControl().setChannelTitle(sort)
                    // Audio is muted before the speed test starts on the new channel.
                    getMxStreamLayout().mute()

                    speedTest(it, sort)
                }

                showPlayerControlers()
            }

            override fun onBulletScreen() {
                val isOpen = dmkHelper.changeBulletScreenMode()

                SmCache.bulletMode.set(isOpen)
                changeBulletMode(isOpen)

                showPlayerControlers()
            }

            override fun blockGift(isChecked: Boolean) {
                // Gift-blocking changes are ignored until the default setup has finished, so the
                // initial toggle state shows no message.
                if(!isSetDefaultEnd) return
                checkShowOrHideGiftMsg()
                SmCache.giftAnimationEnalbe.set(!isChecked)
                if (isChecked) {
                    //關閉禮物
                    showMsg(context.resources.getString(R.string.sm_room_send_gift_close))
                } else {
                    //打開禮物
                    showMsg(context.resources.getString(R.string.sm_room_send_gift_open))
                }
                showPlayerControlers()
            }

            override fun onHeaderClick() {
                getRoomChatView().chatScrollToBottom()
                viewListener?.changeToViewFull("LIVE_INDEX_BEAUTY_INTRODUCTION",
                    IntroductionTarget(getWsData()?.liveId ?: 0,false, false,true))
                getRoomPlayerControl().tbFullScreen.isChecked = true
                getFlRoomPlayer().postDelayed({
                    hidePlayerControlers()
                }, 300)
            }

            override fun onFooterClick() {
                showPlayerControlers()
            }

        })


        // Outside landscape the chat tab is selected at start.
        if(context.resources.configuration.orientation != Configuration.ORIENTATION_LANDSCAPE){
            getClRoomChat().performClick()
        }

        getIvMcListCloseBg().addTouchAlphaEffect(listOf<ImageView>(getIvMcListCloseBg(), getIvMcListClose()), .45f ,.65f)

        getIvMcListCloseBg().setOnClickListener {
            getGroupMcList().isVisible = false
            // Closing the MC list reloads and replays the stream only after default setup has
            // finished.
            if (isSetDefaultEnd) {
                onViewStopReloadAndReplay(this)
            }
            getGroupRoomSwitch().isVisible = true

            // The group's views are disabled as well as hidden so the closed list cannot take
            // touches.
            getGroupMcList().referencedIds.forEach {
                (context as LiveActivity).findViewById<View>(it)?.run {
                    isEnabled = false
                    isVisible = false
                }
            }
        }

    }

}
