package net.ku.sm.activity.view.sport

import android.content.res.Configuration
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.isInvisible
import androidx.core.view.isVisible
import com.bumptech.glide.Glide
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.math.max
import kotlin.math.min
import net.ku.ku.module.common.jobScheduler.then
import net.ku.sm.R
import net.ku.sm.SmApp
import net.ku.sm.activity.LiveActivity
import net.ku.sm.activity.SMLifecycleCallback
import net.ku.sm.activity.TouchBgContract
import net.ku.sm.activity.ViewContract
import net.ku.sm.activity.getViewPosInWindow
import net.ku.sm.activity.view.room.RoomChatView
import net.ku.sm.data.Repo
import net.ku.sm.data.SmCache
import net.ku.sm.data.bean.Chat
import net.ku.sm.data.ws.response.WsData
import net.ku.sm.service.Callback
import net.ku.sm.service.req.CTalk
import net.ku.sm.service.resp.FirstRoomResp
import net.ku.sm.util.ViewDataChange
import net.ku.sm.util.hideSoftKeyboard
import net.ku.sm.util.keyboard.KeyboardHeightObserver

open class SportRoomView : ConstraintLayout,
    KeyboardHeightObserver, TouchBgContract, ViewDataChange {

    private var currentKeyboardHeight = 0
    private var firstRoomResp: FirstRoomResp? = null
    private var isSetPlayerMute = false
    private var wsData: WsData.RoomDataItem? = null
    protected val roomChatView: RoomChatView
    private var oriOrientation = 0
    private val giftMsgLock = AtomicBoolean(false)
    private var viewListener: ViewContract? = null

    private fun showGiftView(data: Chat) {
        checkToShowInputList(roomChatView.roomInputBar.giftBg, data)
        val activity= context as? LiveActivity
        activity?.presenter?.refreshDepositPoint()
    }

    private fun dismissBlockMsg() {
        tvBlockMsg.hide()
    }

    fun onResume(fromMaintainOver: Boolean = false) {
        (roomBottomViewPager.currentItemView as? SMLifecycleCallback)?.onResume()
        // The bottom pager page resumes even when not logged in; the stream and danmaku resume
        // only after login.
        if (!SmApp.isSMLogin()) {
            return
        }
        mxStreamLayout.onResume()

        // isLive is 1 for a live room; a null response or data counts as not live.
        val isLive = 1 == firstRoomResp?.data?.isLive

        // Only a live room whose orientation changed since oriOrientation was stored updates the
        // player controls; otherwise landscape alone restores full screen.
        if (isLive && oriOrientation != context.resources.configuration.orientation) {
            roomPlayerControl.updateScreenStatus(context.resources.configuration.orientation != Configuration.ORIENTATION_LANDSCAPE)
        } else if (context.resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            viewListener?.setFullScreen(true)

            if (firstRoomResp?.data?.isLive == 1) {
                resetChatViewWidth(2, false)
            }
        }

        // After maintenance is over, danmaku resumes only if it is paused; in every other case it
        // resumes whenever it is prepared.
        if (!fromMaintainOver || dmkRoom.isPaused) {
            if (dmkRoom.isPrepared) {
                dmkRoom.resume()
            }
        }
    }

    fun onPause() {
        (roomBottomViewPager.currentItemView as? SMLifecycleCallback)?.onPause()
        // Only in landscape with no gift panel open is the keyboard height reset to 0 and the soft
        // keyboard hidden, so an open gift panel keeps its layout.
        if (oriOrientation == Configuration.ORIENTATION_LANDSCAPE && !groupGift.isVisible && !sendGiftView.isVisible) {
            onKeyboardHeightChanged(0, oriOrientation)
            hideSoftKeyboard()
        }
    }

    fun onStop(fromMaintainOver: Boolean = false) {
        // Playback is stopped, muted and closed, and the loading group is shown so the player area
        // is covered until it restarts.
        mxStreamLayout.onStop()
        mxStreamLayout.mute()
        mxStreamLayout.closePlayer()
        groupPlayerLoading.isVisible = true
        if (SmApp.isSMLogin()) {
            disConnectChat()
        }
        // When the stop comes from maintenance ending, danmaku is left running.
        if (!fromMaintainOver) {
            if (dmkRoom.isPrepared) {
                dmkRoom.pause()
            }
        }
    }

    fun logout() {
        giftMSgHelper.resetHelper()
        // onStop() shows the loading group, so it is hidden again after the call and the still
        // background is shown in its place.
        onStop()
        groupPlayerLoading.isVisible = false
        ivPlayerLoadingBg.isVisible = true
        leaveRoom()
    }

    fun stopStream() {
        mxStreamLayout.mute()
        mxStreamLayout.closePlayer()
    }

    fun leaveRoom() {
        val rs = Repo.rs(CTalk())
        Callback.create(
            Any::class.java, null,
            timeout = rs.timeout, timeoutCb = rs.timeoutCb, sendFailCb = rs.sendFailCb
        ).then(SportRoomViewLeaveRoomInlinedSendCClosure(rs))
    }

    fun disConnectChat() {
        roomChatView.disConnectChat()
    }

    fun reConnectChat(fromCloseAll: Boolean) {
        getTalkData(fromCloseAll)
    }

    fun showCloseView() {
        closeAll()
        mxStreamLayout.mute()
        mxStreamLayout.closePlayer()
        groupPlayerLoading.isVisible = false
        dmkRoom.isVisible = false

        // The first-room response data wins; the websocket room data is used only when that is
        // null.
        val item: WsData.RoomDataItem? = firstRoomResp?.data ?: wsData
        viewListener?.changeToViewFull("LIVE_INDEX_SHOW_ROOM_CLOSE", item, false)
    }

    fun checkIsCanWatch(): Boolean {
        // Watching is blocked only for an account that has not deposited and has member status 0;
        // a null account info skips the block and allows watching.
        if (SmCache.accountInfo?.isDeposit != true && SmCache.accountInfo?.memberStatus == 0) {
            groupPlayerLoading.isVisible = false
            groupVideoError.isVisible = true
            tvVideoError.setText(R.string.sm_error_need_deposit)
            Glide.with(context)
                .load(R.drawable.sm_icon_event_w)
                .into(imgVideoError)
            return false
        }
        groupPlayerLoading.isVisible = true
        groupVideoError.isVisible = false
        return true
    }

    fun showError(resId: Int) {
        groupPlayerLoading.isVisible = false
        groupVideoError.isVisible = true
        tvVideoError.setText(resId)
        Glide.with(context)
            .load(R.drawable.sm_icon_event_w)
            .into(imgVideoError)
    }

    override fun touchDownOnBackground(x: Float, y: Float) {
        if (roomBottomViewPager.currentItemView == roomChatView) {
            roomChatView.checkTouchPos(x, y)
        }
    }

    /**
     * A background click is tested in a fixed order, emoji panel, quick-message list, gift panel,
     * then input bar; only the first open panel is checked, and touchOutSide() fires only when the
     * click was both inside the chat boundary and outside the open panel.
     */
    override fun clickOnBackground(x: Float, y: Float) {

        // A click on the player's bottom control strip or on the visible giftTest view is taken
        // here, and nothing below runs.
        if (checkExtraClickOnBackground(x, y)) return

        var isInChatBoundary = false
        // set when the click should be treated as a touch outside the chat
        var isClickOutside = false

        val isRoomChatVisible = roomBottomViewPager.currentItemView == roomChatView
        if (isRoomChatVisible) {
            isInChatBoundary = roomChatView.checkTouchPos(x, y) // point touch boundary
        }

        if (
            isInChatBoundary &&
            groupEmoji.isVisible
        ) {
            val stickerLoc = getViewPosInWindow(stickerBackground)
            val quicklyLoc = getViewPosInWindow(roomChatView.roomInputBar)
            val minTop = min(stickerLoc.top, quicklyLoc.top)
            val maxBottom = max(stickerLoc.bottom, quicklyLoc.bottom)

            val mcCloseLoc = getViewPosInWindow(ivMcListCloseBg)

            // In landscape any click on the sticker area's rows counts as inside, whatever x is;
            // in portrait the inside band spans from the higher top to the lower bottom of the
            // sticker area and input bar.
            if (context.resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                if (y in stickerLoc.top..stickerLoc.bottom) {
                    // click is for sticker, do nothing
                } else if (x in quicklyLoc.left..quicklyLoc.right && y in quicklyLoc.top..quicklyLoc.bottom) {
                    // click is on the input bar, do nothing
                } else {
                    // clean chat input when click outside
                    checkToShowInputList(null)
                    isClickOutside = true
                }
            } else {
                if (y in minTop..maxBottom) {
                    // click within boundary do nothing
                } else if (x in mcCloseLoc.left..mcCloseLoc.right && y in mcCloseLoc.top..mcCloseLoc.bottom) {
                    // click on close mc list do nothing
                } else {
                    // clean chat input when click outside
                    checkToShowInputList(null)
                    isClickOutside = true
                }
            }

        } else if (
            isInChatBoundary &&
            rvQuickMsg.isVisible
        ) {
            val rvQuickMsgLoc = getViewPosInWindow(rvQuickMsg)
            // Only the vertical band is tested, so any x within the list's rows counts as inside
            // the list.
            val isNotClickAreaQuickMsg = y !in rvQuickMsgLoc.top..rvQuickMsgLoc.bottom

            val emojiIconLoc = getViewPosInWindow(roomChatView.roomInputBar.emojiBg)
            val giftIconLoc = getViewPosInWindow(roomChatView.roomInputBar.giftBg)
            val mcCloseLoc = getViewPosInWindow(ivMcListCloseBg)
            val quickIconLoc = getViewPosInWindow(roomChatView.roomInputBar.quickMsgTouchBg)

            // Closing the quick-message list clears the input but does not set isClickOutside, so
            // touchOutSide() is never called from this branch.
            if (isNotClickAreaQuickMsg) {
                if (y in quickIconLoc.top..quickIconLoc.bottom &&
                    x in quickIconLoc.left..quickIconLoc.right
                ) {
                    // click on quick msg icon do nothing
                } else if (y in emojiIconLoc.top..emojiIconLoc.bottom &&
                    x in emojiIconLoc.left..emojiIconLoc.right
                ) {
                    // click on emoji icon do nothing
                } else if (y in giftIconLoc.top..giftIconLoc.bottom &&
                    x in giftIconLoc.left..giftIconLoc.right
                ) {
                    // click on gift icon do nothing
                } else if (
                    x in mcCloseLoc.left..mcCloseLoc.right &&
                    y in mcCloseLoc.top..mcCloseLoc.bottom
                ) {
                    // click on close mc list do nothing
                } else {
                    // clean chat input when click outside
                    checkToShowInputList(null)
                }
            }

        } else if (
            isInChatBoundary &&
            groupGift.isVisible
        ) {
            val loc1 = getViewPosInWindow(giftBackground)
            val loc2 = getViewPosInWindow(giftBottomBackground)
            val quickIconLoc = getViewPosInWindow(roomChatView.roomInputBar.giftBg)
            val mcCloseLoc = getViewPosInWindow(ivMcListCloseBg)
            val emojiIconLoc = getViewPosInWindow(roomChatView.roomInputBar.emojiBg)
            val quickMsgIcon = getViewPosInWindow(roomChatView.roomInputBar.quickMsgTouchBg)

            val minTop = min(loc1.top, loc2.top)
            val maxBot = max(loc1.bottom, loc2.bottom)

            if (y in minTop..maxBot) {
                // click is gift background or layout, do nothing
            } else if (x in quickIconLoc.left..quickIconLoc.right && y in quickIconLoc.top..quickIconLoc.bottom) {
            } else if ((groupMcList.isVisible && x in mcCloseLoc.left..mcCloseLoc.right && y in mcCloseLoc.top..mcCloseLoc.bottom) || groupMcList.isInvisible) {

            } else if (x in emojiIconLoc.left..emojiIconLoc.right && y in emojiIconLoc.top..emojiIconLoc.bottom) {

            } else if (x in quickMsgIcon.left..quickMsgIcon.right && y in quickMsgIcon.top..quickMsgIcon.bottom) {
            } else {
                // The keyboard height is reset before the close click so that later layout work
                // does not use a stale height.
                currentKeyboardHeight = 0
                sendGiftView.isVisible = false
                ivGiftClose.performClick()
                isClickOutside = true
            }

        } else if (roomChatView.roomInputBar.isVisible) {

            val mcCloseLoc = getViewPosInWindow(ivMcListCloseBg)
            val chatViewLoc = getViewPosInWindow(roomChatView.roomInputBar)

            // click outside of chat message layout
            if (!((y in chatViewLoc.top..chatViewLoc.bottom) &&
                        (x in chatViewLoc.left..chatViewLoc.right))) {

                // a click on the close mc list area is not treated as outside
                if (!(
                            x in mcCloseLoc.left..mcCloseLoc.right &&
                                    y in mcCloseLoc.top..mcCloseLoc.bottom)) {
                    isClickOutside = true
                }
            }
        } else {
            // With no input bar shown, every click counts as outside, yet touchOutSide() still
            // needs isInChatBoundary.
            isClickOutside = true
        }

        if (isClickOutside && isInChatBoundary) {
            roomChatView.touchOutSide()
        }
    }

    private fun checkExtraClickOnBackground(x: Float, y: Float): Boolean {
        val bottomControlBg = roomPlayerControl.ivPlayerBottomControlBg

        // Only a fully opaque control strip counts; while it fades, alpha is below 1 and the click
        // is handled as usual.
        if (this.isVisible &&
            bottomControlBg.alpha == 1f) {

            val controlBgLoc = getViewPosInWindow(bottomControlBg)
            val fullScreenIconLoc = getViewPosInWindow(roomPlayerControl.fullScreenBg)

            // The range ends at the full-screen icon's left edge, so clicks on that icon and
            // anything to its right fall through to the normal handling.
            if (x in controlBgLoc.left..fullScreenIconLoc.left &&
                y in controlBgLoc.top..controlBgLoc.bottom) { // click on control bg but not on icons

                roomChatView.checkTouchPos(x, y)

                return true
            }
        }
        giftTest.takeIf { it.isVisible }?.getViewPosInWindow()?.let {
            if (x in it.left..it.right && y in it.top..it.bottom) {
                return true
            }
        }
        return false
    }

    fun setPlayerMute(isMute: Boolean) {
        isSetPlayerMute = isMute
        if (isSetPlayerMute) {
            mxStreamLayout.mute()
        } else {
            mxStreamLayout.unmute()
        }
    }

    private fun hideChatView() {
        chatClearTip.hide()
        setBackgroundResource(R.color.sm_color_transparent)
        groupGift.isVisible = false
        sendGiftView.isVisible = false
        openOrCloseInputTip(false)
        // The bottom pager is hidden or shown only for landscape as stored in oriOrientation; in
        // portrait it stays visible.
        if (oriOrientation == Configuration.ORIENTATION_LANDSCAPE) {
            roomBottomViewPager.isVisible = false
        }
        checkAndSetRoomPagerSwipe()
    }

    private fun showChatView() {
        openOrCloseInputTip(true)
        if (oriOrientation == Configuration.ORIENTATION_LANDSCAPE) {
            roomBottomViewPager.isVisible = true
        }
    }

    private fun openOrCloseInputTip(enable: Boolean) {
        tvToastMsg.openOrCloseTip(enable)
        tvBlockMsg.openOrCloseTip(enable)
    }

    private fun checkShowOrHideGiftMsg() {
        // Gift messages are hidden (alpha 0) when either the lock is set or the block-gift toggle
        // is checked; both must be off for alpha 1.
        val giftMsgState = if (giftMsgLock.get() || roomPlayerControl.tbBlockGift.isChecked) 0f else 1f
        giftMsg.alpha = giftMsgState
        ivGiftMsgIcon.alpha = giftMsgState
        lavGiftMsgAv.alpha = giftMsgState
    }

    private fun openOrCloseGiftMsg(enable: Boolean) {
        // The flag set here hides gift messages while true, so passing true hides them.
        giftMsgLock.set(enable)
        checkShowOrHideGiftMsg()
    }

    fun updateGiftView() {
        giftView.updateList()
    }

    fun onTransferDialogDismiss() {
        if (context.resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            viewListener?.setFullScreen(true)
        }
    }
}
