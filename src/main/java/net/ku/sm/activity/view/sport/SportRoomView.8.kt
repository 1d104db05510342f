package net.ku.sm.activity.view.sport

import android.app.Activity
import android.content.Context
import android.content.res.Resources
import android.graphics.drawable.GradientDrawable
import android.hardware.display.DisplayManager
import android.util.TypedValue
import android.view.Surface
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.view.isVisible
import androidx.core.view.updateLayoutParams
import net.ku.ku.module.common.jobScheduler.then
import net.ku.sm.R
import net.ku.sm.activity.LiveActivity
import net.ku.sm.activity.TouchBgContract
import net.ku.sm.activity.ViewContract
import net.ku.sm.activity.view.rhall.RHallView
import net.ku.sm.activity.view.room.RoomChatView
import net.ku.sm.activity.view.room.RoomRadarChart
import net.ku.sm.activity.view.room.RoomRankView
import net.ku.sm.data.Repo
import net.ku.sm.data.SmCache
import net.ku.sm.data.ws.response.WsData
import net.ku.sm.service.Callback
import net.ku.sm.service.push.ClearT
import net.ku.sm.service.push.UpdateRoom
import net.ku.sm.service.resp.FirstRoomResp
import net.ku.sm.ui.SwipeViewPagerContentLayout
import net.ku.sm.ui.transferDialog.BaseSMTransferDialog
import net.ku.sm.util.ViewDataChange
import net.ku.sm.util.danmaku.DanmakuHelper
import net.ku.sm.util.extensions.addTouchAlphaEffect
import net.ku.sm.util.keyboard.KeyboardHeightObserver

open class SportRoomView(context: Context) : ConstraintLayout(context), KeyboardHeightObserver, TouchBgContract, ViewDataChange {
    var isRotationChange: Boolean = false
    private var currentKeyboardHeight = 0

    protected val roomChatView: RoomChatView
    private val beautyRHallView: RHallView
    private val sportRHallView: RHallView

    private val viewPagerList: List<SwipeViewPagerContentLayout>

    private val dmkHelper: DanmakuHelper

    private val baseToastTextSize: Float

    protected var viewListener: ViewContract? = null

    var transferDialog: BaseSMTransferDialog? = null

    var firstRoomResp: FirstRoomResp? = null
        private set

    /**
     * 彈幕初始化
     */
    private fun initDmkView() {
        // The saved bullet mode is used both to bind the danmaku view and to apply the mode, so
        // both start in the same state.
        dmkHelper.bindDmkView(context, dmkRoom, SmCache.bulletMode.get())
        roomChatView.setDanmakuHelper(dmkHelper)
        changeBulletMode(SmCache.bulletMode.get(), true)

        tvBulletModeMsg.background = GradientDrawable().apply {
            setColor(ContextCompat.getColor(context, R.color.sm_color_cc000000))
            // The corner radius is 40 dp converted with the system display metrics, giving a
            // pill-shaped background.
            cornerRadius = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40f, Resources.getSystem().displayMetrics)
        }
        tvBulletModeMsg.textSize = baseToastTextSize
    }

    private fun initRotationChangeListener() {
        val displayManager = context.getSystemService(Context.DISPLAY_SERVICE) as DisplayManager
        displayManager.registerDisplayListener(object : DisplayManager.DisplayListener {
            override fun onDisplayAdded(displayId: Int) {}

            override fun onDisplayRemoved(displayId: Int) {}

            override fun onDisplayChanged(displayId: Int) {
                if (display != null) {
                    if (currentRotation != display.rotation) {
                        // Landscape flipped to the other side: restore full screen or re-layout for the keyboard
                        if ((currentRotation == Surface.ROTATION_90 || currentRotation == Surface.ROTATION_270)
                            && (display.rotation == Surface.ROTATION_90 || display.rotation == Surface.ROTATION_270)
                        ) {
                            // Marks that this change came from a flip between the two landscape
                            // sides, for code that reads this flag.
                            isRotationChange = true
                            val keyboardHeight = currentKeyboardHeight
                            // The keyboard height is copied before the delay so the callback acts
                            // on the height at the moment of rotation, not on a value changed
                            // during the 200 ms wait.
                            flRoomPlayer.postDelayed({
                                // With no keyboard open after a landscape flip, the room goes back
                                // to full screen; otherwise only the bottom pager is re-laid out.
                                if (keyboardHeight == 0) {
                                    viewListener?.setFullScreen(true)
                                } else {
                                    // When the emoji panel, quick-message panel or gift group is
                                    // showing, the bottom area is owned by that panel, so the
                                    // keyboard re-layout is skipped.
                                    if (!(roomChatView.inputEmoji.isChecked || roomChatView.inputQuickMsg.isChecked || groupGift.isVisible)) {
                                        val layoutParams = roomBottomViewPager.layoutParams as LayoutParams
                                        layoutParams.bottomMargin = 0
                                        if (keyboardHeight > 0) {
                                            // Reporting a height of 0 makes the layout drop the
                                            // keyboard offset; the closure receives the saved
                                            // height so it can be applied again afterwards.
                                            onKeyboardHeightChanged(
                                                0,
                                                context.resources.configuration.orientation,
                                                true,
                                                SportRoomViewInitRotationChangeListenerOnDisplayChangedClosure1x1x1x2(this@SportRoomView, keyboardHeight)
                                            )
                                        }
                                    }
                                }
                            }, 200)
                        }
                    }
                    // The rotation is stored on every display change, including changes that are
                    // not a landscape flip, so the next comparison starts from the current state.
                    currentRotation = display.rotation
                    viewListener?.setRotation(currentRotation)
                }
            }
        }, null)
    }

    private fun initTransferDialog() {
        // Stays null when the view is not hosted in a LiveActivity.
        transferDialog = (context as? LiveActivity)?.transferDialog
    }

    protected open fun registerRsEvent() {
        val push = Repo.rs()
        // Room updates are buffered for 1000 ms and merged, so a burst of pushes causes one batch
        // of UI work instead of one per message.
        val buffer = Repo.RsPushBuffer(push.wsRepo, UpdateRoom::class.java, 1000L)
        Repo.RsPushBufferMerge(
            buffer.wsRepo,
            buffer.clz,
            buffer.bufferTime,
            null,
            SportRoomViewRegisterRsEventInlinedMergePDefaultClosure(Repo.RsPushBuffer.Companion)
        ).onEventP(this) { resp ->
            resp.forEach { data ->
                data.data?.let {
                    // Each buffered update is merged into the cached response before the UI runs,
                    // so later items in the batch build on earlier ones.
                    firstRoomResp?.data?.updateValue(it)
                }
                data.isLive?.let {
                    firstRoomResp?.data?.isLive = it
                }
                (context as? Activity)?.runOnUiThread {
                    setupJerseyColor(firstRoomResp?.data)
                    showOrHideRadarChartTabByMatchId(firstRoomResp?.data)

                    // The room is shown as live only when the response is live and the room data
                    // either leaves isLive unset or sets it to 1; every other case shows the
                    // closed view.
                    if (firstRoomResp?.isLive == 1) {
                        if (firstRoomResp?.data?.isLive == null || firstRoomResp?.data?.isLive == 1) {
                            updateView()
                        } else {
                            showCloseView()
                        }
                    } else {
                        showCloseView()
                    }
                    // A chVal in the update means the stream line changed, so the player is muted
                    // and a new speed test picks a line, only when the user may watch and a
                    // response exists.
                    data.data?.chVal?.let {
                        if (checkIsCanWatch() && firstRoomResp != null) {
                            mxStreamLayout.mute()
                            firstRoomResp?.let { resp ->
                                speedTest(resp) //影片換線
                            }
                        }
                    }
                }
            }
        }

        roomChatView.registerEvent(this)

        giftMSgHelper.handleSendGM(this, SportRoomViewRegisterRsEventClosure2(this))

        val clearTPush = Repo.rs()
        val onClearT: (ClearT?) -> Unit = {
            (context as? Activity)?.runOnUiThread {
                // The chat is always cleared, but the tip only appears when the chat page is the
                // visible item of the bottom pager.
                roomChatView.cleanChat()
                if (roomBottomViewPager.isVisible && roomBottomViewPager.currentItemView == roomChatView) {
                    chatClearTip.show(3000)
                }
            }
        }
        val clearTCallback = SportRoomViewRegisterRsEventInlinedOnEventCClosure(onClearT)
        Callback.create(ClearT::class.java, this, clearTCallback)
            .then(SportRoomViewRegisterRsEventInlinedOnEventCClosure2(clearTPush))
    }

    /**
     * Change all listView to un select, change because to select
     * @param view click view
     */
    @Synchronized
    private fun changeListView(view: ConstraintLayout) {
        clRoomChat.isSelected = false
        clRoomRadarChart.isSelected = false
        clRoomBeauty.isSelected = false
        clRoomSport.isSelected = false
        clRoomRank.isSelected = false

        view.isSelected = true
        selectLine.apply {
            this.updateLayoutParams<LayoutParams> {
                this.startToStart = view.id
                this.endToEnd = view.id
            }
        }

        // The touch alpha effect is put back on every tab, then removed from the selected one so
        // it gives no press feedback.
        clRoomChat.addTouchAlphaEffect()
        clRoomRadarChart.addTouchAlphaEffect()
        clRoomBeauty.addTouchAlphaEffect()
        clRoomSport.addTouchAlphaEffect()
        clRoomRank.addTouchAlphaEffect()

        view.setOnTouchListener(null)

        // All icons are reset to their off state first, so exactly one tab shows its on icon after
        // the switch.
        ivRoomChat.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.sm_icon_room_chatroom_off))
        ivRoomRadarChart.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.sm_icon_room_data_off))
        ivRoomBeauty.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.sm_icon_room_beautyreco_off))
        ivRoomSport.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.sm_icon_room_sportreco_off))
        ivRoomRank.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.sm_icon_room_rank_off))

        when (view) {
            clRoomChat -> {
                ivRoomChat.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.sm_icon_room_chatroom_on))
                // Gift messages are turned off only for the chat tab and turned on for every other
                // tab.
                openOrCloseGiftMsg(false)
                updateRvChat()
            }
            clRoomRadarChart -> {
                ivRoomRadarChart.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.sm_icon_room_data_on))
                openOrCloseGiftMsg(true)
                updateRvRadarChart()
            }
            clRoomBeauty -> {
                ivRoomBeauty.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.sm_icon_room_beautyreco_on))
                openOrCloseGiftMsg(true)
                updateRHallView(3)
            }
            clRoomSport -> {
                ivRoomSport.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.sm_icon_room_sportreco_on))
                openOrCloseGiftMsg(true)
                updateRHallView(1)
            }
            clRoomRank -> {
                ivRoomRank.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.sm_icon_room_rank_on))
                openOrCloseGiftMsg(true)
                updateRvRank()
            }
        }
    }

    private fun updateRvChat() {
        showChatView()

        // Pages are looked up by reference or type rather than by fixed index, so a missing page
        // leaves the pager where it is instead of failing.
        val index = viewPagerList.indexOf(roomChatView)
        if (index > -1) {
            roomBottomViewPager.currentItem = index
        }
    }

    private fun updateRvRadarChart() {
        hideChatView()
        val index = viewPagerList.indexOfFirst {
            it is RoomRadarChart
        }
        if (index > -1) {
            roomBottomViewPager.currentItem = index
            (viewPagerList[roomBottomViewPager.currentItem] as RoomRadarChart).scrollToTop()
        }
    }

    private fun updateRHallView(type: Int) {
        hideChatView()
        // type 3 selects the beauty hall, anything else the sport hall
        val layout = if (type == 3) {
            beautyRHallView
        } else {
            sportRHallView
        }
        val index = viewPagerList.indexOf(layout)
        if (index > -1) {
            roomBottomViewPager.currentItem = index
        }
    }

    private fun updateRvRank() {
        hideChatView()
        val index = viewPagerList.indexOfFirst {
            it is RoomRankView
        }
        if (index > -1) {
            roomBottomViewPager.currentItem = index
        }
    }

    /**
     * Update room name
     */
    open fun updateRoomName(schT: WsData.SchT) {
        val teamAName: String? = schT.ta
        val teamBName: String? = schT.tb

        tvRoomVsTeamA.text = teamAName
        tvRoomVsTeamB.text = teamBName
        roomPlayerControl.apply {
            tvFullScreenTitleTeamA.text = teamAName
            tvFullScreenTitleTeamB.text = teamBName
            tvFullScreenTitle.apply {
                // The full-screen title always shows "VS" between the two team names; the name
                // widths are limited again after the text changes.
                text = "VS"
                setTextColor(ContextCompat.getColor(this@SportRoomView.context, R.color.sm_color_aaa))
                textSize = 16f
            }
            resetConstrainTitleMaxWidth()
        }
    }
}
