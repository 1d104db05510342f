package net.ku.sm.activity.view.sport

import android.annotation.SuppressLint
import android.app.Activity
import android.content.res.Configuration
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import java.util.Date
import net.ku.sm.R
import net.ku.sm.SmApp
import net.ku.sm.activity.TouchBgContract
import net.ku.sm.activity.ViewContract
import net.ku.sm.activity.view.gift.GiftTestView
import net.ku.sm.activity.view.rhall.RHallView
import net.ku.sm.activity.view.room.RoomChatView
import net.ku.sm.activity.view.room.RoomRadarChart
import net.ku.sm.activity.view.room.RoomRankView
import net.ku.sm.data.SmCache
import net.ku.sm.data.ws.response.WsData
import net.ku.sm.service.resp.FirstRoomResp
import net.ku.sm.ui.transferDialog.BaseSMTransferDialog
import net.ku.sm.util.ViewDataChange
import net.ku.sm.util.hideSoftKeyboard
import net.ku.sm.util.keyboard.KeyboardHeightObserver

@SuppressLint("ViewConstructor")
open class SportRoomView : ConstraintLayout, KeyboardHeightObserver,
    TouchBgContract, ViewDataChange {

    private val roomChatView: RoomChatView

    private var oriOrientation: Int = Configuration.ORIENTATION_PORTRAIT

    // ViewListener
    protected var viewListener: ViewContract? = null
    private var isQuitFromHot = false
    private var isBeautyRoom = false

    var firstRoomResp: FirstRoomResp? = null

    var transferDialog: BaseSMTransferDialog? = null

    private fun updateSubItem(focusUpdate: Boolean, scrollToTop: Boolean) {
        (context as? Activity)?.runOnUiThread {
            if (Configuration.ORIENTATION_PORTRAIT == oriOrientation) {
                when (val firstItem = roomBottomViewPager.currentItemView) {
                    is RHallView -> {
                        firstItem.updateViewData(focusUpdate, scrollToTop)
                    }
                    is RoomRankView -> {
                        // The rank page reloads only on a forced update; otherwise it keeps its
                        // data.
                        if (focusUpdate) {
                            firstItem.updateViewData(focusUpdate, scrollToTop)
                        }
                    }
                    is RoomRadarChart -> {
                        if (scrollToTop) {
                            firstItem.scrollToTop()
                        }
                    }
                }
            }
            // Runs in every orientation, outside the portrait check, so subviews reconnect even
            // when the bottom pager is not shown.
            viewListener?.reconnectRoomSubView(focusUpdate)
        }
    }

    override fun onDataChange() {
        when (val firstItem = roomBottomViewPager.currentItemView) {
            is RoomChatView -> {
                firstItem.chatScrollToBottom()
            }
            is RHallView -> {
                firstItem.scrollToFirst()
            }
            is RoomRankView -> {
                firstItem.scrollToTop()
            }
            is RoomRadarChart -> {
                firstItem.scrollToTop()
            }
        }
    }

    override fun reconnect(fromCloseAll: Boolean) {
        // A close-all reconnect passes 1 and a partial one passes 2; the update callback runs only
        // after the first-data fetch returns.
        getRsFirstData(true, false, if (fromCloseAll) 1 else 2) {
            updateSubItem(fromCloseAll, false)
        }
    }

    override fun maintain() {
        closeAll()
        roomChatView.clearChat()

        if (Configuration.ORIENTATION_PORTRAIT == oriOrientation) {
            when (val firstItem = roomBottomViewPager.currentItemView) {
                is RHallView -> {
                    firstItem.scrollToFirst()
                }
                is RoomRankView -> {
                    firstItem.scrollToTop()
                }
                is RoomRadarChart -> {
                    firstItem.scrollToTop()
                }
            }
        }

        // The view stops before full screen is checked, so playback is already halted while in
        // maintenance.
        this.onStop()
        roomPlayerControl.tbFullScreen.isChecked = true
    }

    override fun maintainOver() {
        // Passing false keeps gift messages and the toast or block messages, which the full reset
        // in maintain already cleared.
        closeAll(false)
        this.onStop(true)
        roomChatView.maintainOver()

        // The screen mode is restored to the saved orientation before the controls are hidden and
        // onResume restarts the view.
        resetScreenMode(oriOrientation, true, true)
        // A click on the player area is used to hide the controls if they are still showing.
        if (roomPlayerControl.visibility == View.VISIBLE) {
            flRoomPlayer.performClick()
        }

        onResume(true)
        getRsFirstData(false, true, 0) {
            updateSubItem(true, false)
        }
    }

    private fun closeAll(allReset: Boolean = true) {
        roomChatView.closeAll(allReset)
        hideSoftKeyboard(this)

        transferDialog?.dismissBaseTransferDialog()

        if (allReset) {
            giftMSgHelper.resetHelper()
            // Both pending gift runnables are removed so a delayed show cannot bring the gift
            // message back after it is hidden.
            giftMsg.removeCallbacks(giftMSgHelper.dismissGiftMsgRunnable)
            giftMsg.removeCallbacks(giftMSgHelper.showGiftMsgRunnable)
            giftMsg.visibility = View.GONE
            lavGiftMsgAv.visibility = View.GONE
            ivGiftMsgIcon.visibility = View.GONE

            this.dismissToastMsg()
            this.dismissBlockMsg()
        }
    }

    fun updateAllowDonate() {

        val allowDonate = SmCache.getAllowDonate()

        val accountInfo = SmCache.getAccountInfo()
        // Only a member with status 1 is checked against this room's chVal; every other status, or
        // no account, counts as allowed.
        val spRoom = if (accountInfo?.memberStatus == 1) {
            accountInfo.isSpRoom(firstRoomResp?.data?.chVal)
        } else {
            true
        }

        // 房間可以送禮 & 自己不是這間主播的特色會員 才開放送禮功能
        roomChatView.setBtnGiftEnable(allowDonate && spRoom)

        // The gift test panel shows only in a beauty room for a member with status 1.
        giftTest.visibility =
            if (isBeautyRoom && SmCache.getAccountInfo()?.memberStatus == 1) View.VISIBLE else View.GONE
        giftTest.setOnGiftTestListener(object : GiftTestView.OnGiftTestListener {
            override fun addTestGift(giftId: Int) {
                firstRoomResp?.data?.let {
                    giftMSgHelper.setFakerGiftData(giftId, it.mode, it.schId)
                }
            }
        })
        giftTest.setMarginTop(roomNavigation.height)
    }

    private fun getGiftMsgMarginBottomPercent(targetOrientation: Int): Float {
        val resources = SmApp.getAppContext().resources
        // Portrait always uses 0.4; only landscape depends on the screen height.
        return if (targetOrientation == Configuration.ORIENTATION_PORTRAIT) {
            0.4f
        } else {
            // 取得此裝置螢幕高度(dp)
            val screenHeight = resources.displayMetrics.heightPixels
            // Converts pixels to dp so the bands below mean the same physical height on any
            // density, e.g. 1080 px at density 3.0 gives 360 dp and falls in the 350..400 band.
            val screenHeightDp = screenHeight / resources.displayMetrics.density

            when {
                screenHeightDp <= 350f -> {
                    0.25f
                }
                // Ranges are closed, so a height on a shared bound (400, 450, 500, ...) matches
                // the earlier branch; the first match in the when wins.
                screenHeightDp in 350f..400f -> {
                    0.26f
                }
                screenHeightDp in 400f..450f -> {
                    0.35f
                }
                screenHeightDp in 450f..500f -> {
                    0.29f
                }
                screenHeightDp in 500f..600f -> {
                    0.36f
                }
                screenHeightDp in 600f..650f -> {
                    0.3f
                }
                screenHeightDp in 650f..750f -> {
                    0.35f
                }
                screenHeightDp in 750f..850f -> {
                    0.33f
                }
                else -> {
                    0.38f
                }
            }
        }
    }

    private fun showMsg(msg: String) {
        // While the 800 ms message is showing, the mic switch and mic list are dimmed; the
        // callback then puts back the highlight that matches whether a preview exists.
        tvBulletModeMsg.show(msg, 800) {
            if (ivRoomMcSwitchOffBg.visibility == View.VISIBLE) {
                // When a preview exists, the "on" side is highlighted at full alpha and "off" is
                // dimmed, and the other way round when there is none.
                if (!firstRoomResp?.data?.preview.isNullOrEmpty()) {
                    ivRoomMcSwitchOnBg.setBackgroundResource(R.drawable.sm_btn_radius_black_85_background)
                    ivRoomMcSwitchOnBg.alpha = 1f
                    tvRoomMcSwitchOn.alpha = 1f
                    ivRoomMcSwitchOn.alpha = 1f

                    ivRoomMcSwitchOffBg.setBackgroundResource(R.drawable.sm_btn_radius_black_60_background)
                    ivRoomMcSwitchOffBg.alpha = 0.75f
                    tvRoomMcSwitchOff.alpha = 0.75f
                    ivRoomMcSwitchOff.alpha = 0.75f
                } else {
                    ivRoomMcSwitchOnBg.setBackgroundResource(R.drawable.sm_btn_radius_black_60_background)
                    ivRoomMcSwitchOnBg.alpha = 0.75f
                    tvRoomMcSwitchOn.alpha = 0.75f
                    ivRoomMcSwitchOn.alpha = 0.75f

                    ivRoomMcSwitchOffBg.setBackgroundResource(R.drawable.sm_btn_radius_black_85_background)
                    ivRoomMcSwitchOffBg.alpha = 1f
                    tvRoomMcSwitchOff.alpha = 1f
                    ivRoomMcSwitchOff.alpha = 1f
                }
            }

            // 麥位清單
            if (groupMcList.visibility == View.VISIBLE) {
                rvMcList.alpha = 1f
                ivMcListCloseBg.alpha = 0.65f
                ivMcListClose.alpha = 0.65f
            }
        }

        if (ivRoomMcSwitchOffBg.visibility == View.VISIBLE) {
            ivRoomMcSwitchOnBg.alpha = 0.6f
            tvRoomMcSwitchOn.alpha = 0.6f
            ivRoomMcSwitchOn.alpha = 0.6f

            ivRoomMcSwitchOffBg.alpha = 0.6f
            tvRoomMcSwitchOff.alpha = 0.6f
            ivRoomMcSwitchOff.alpha = 0.6f
        }

        // 麥位清單
        if (groupMcList.visibility == View.VISIBLE) {
            rvMcList.alpha = 0.4f
            ivMcListCloseBg.alpha = 0.4f
            ivMcListClose.alpha = 0.4f
        }
    }

    private fun changeBulletMode(mode: Int, firstInit: Boolean = false) {
        val msg = roomPlayerControl.changeBulletMode(mode)
        // The first setup applies the mode without a message, so nothing pops up when the room
        // opens.
        if (msg != null && !firstInit) {
            showMsg(msg)
        }
    }

    open fun switchMCStatus(schId: Int, liveName: String) {
        // The tag holds an epoch-millis time 30 seconds from now; it is set before the switch so
        // that time is in place when the full view takes over.
        flRoomPlayer.tag = Date().time + 30000
        isQuitFromHot = true
        val data =
            WsData.RoomDataItem(schId, programMode, null, null, null, null, liveName, null, null, null, null, null, null, null, null, null)
        data.setTargetRotation(currentRotation)
        viewListener?.changeToViewFull("LIVE_INDEX_SPORT_ROOM", data, false)
    }
}
