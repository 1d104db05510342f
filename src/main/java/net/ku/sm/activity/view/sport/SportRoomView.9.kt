package net.ku.sm.activity.view.sport

import android.content.Context
import android.content.res.Configuration
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.isVisible
import net.ku.sm.R
import net.ku.sm.activity.SwipeViewPagerAdapter
import net.ku.sm.activity.TouchBgContract
import net.ku.sm.activity.ViewContract
import net.ku.sm.activity.view.rhall.RHallView
import net.ku.sm.activity.view.room.RoomRadarChart
import net.ku.sm.activity.view.room.RoomRankView
import net.ku.sm.data.Repo
import net.ku.sm.data.SmCache
import net.ku.sm.data.ws.response.WsData
import net.ku.sm.service.Callback
import net.ku.sm.service.req.CstRoomM
import net.ku.sm.service.req.FirstRoom
import net.ku.sm.service.resp.FirstRoomResp
import net.ku.sm.ui.SwipeViewPagerContentLayout
import net.ku.sm.util.ViewDataChange
import net.ku.sm.util.extensions.updateReferenceIds
import net.ku.sm.util.keyboard.KeyboardHeightObserver
import net.ku.sm.value.Sport

open class SportRoomView(context: Context) : ConstraintLayout(context, null), KeyboardHeightObserver, TouchBgContract,
    ViewDataChange {

    private var wsData: WsData.RoomDataItem? = null
    private var firstRoomResp: FirstRoomResp? = null
    private var oriOrientation = 0
    private var isFromMCSwitch = false

    // 紀錄目前畫面寬度
    private var stickMenuWidth = 0
    private var viewListener: ViewContract? = null

    // 底部 ViewPager 的各頁
    private val viewPagerList = mutableListOf<SwipeViewPagerContentLayout>()


    //用來判斷是不是美姬房
    private var isBeautyRoom = false



    override fun setTag(tag: Any?) {
        // Only room data is handled here; any other tag is passed straight to super.setTag.
        if (tag != null && tag is WsData.RoomDataItem) {
            val tempWsData = tag
            wsData = tempWsData

            if(tempWsData.schT != null) {
                tempWsData.schT?.let { title ->
                    this.updateRoomName(title)
                    roomPlayerControl.tvAudience.text = getAudienceStr(tempWsData.people)
                }



            }



            isBeautyRoom(tempWsData)
            roomChatView.showOrHideBtnGift(false)
            // The cache lookup uses the room's schId; a null result means the request path is
            // taken in getRsFirstData.
            firstRoomResp = wsData?.let { SmCache.firstRoomData(it.schId) }

            // A cached non-live room shows the close view and returns before super.setTag, so
            // getTag does not hold this room in that case. The post delays the close view until
            // the view is laid out.
            if (firstRoomResp?.isLive() == 0) {
                rootView.post { showCloseView() }
                return
            }else{
                registerRsEvent()
                getRsFirstData(false, afterRequest = SportRoomViewSetTagClosure1x1x4)
            }

            // 強制切換成直式
            if (context.resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                isFromMCSwitch = true
                roomPlayerControl.tbFullScreen.performClick()
                // 還原設置點的旋轉角度
                this.setCurrentRotation(rotation = tempWsData.targetRotation)
            }
        }

        super.setTag(tag)
    }

    private fun changeGiftBackground(orientation: Int, isShowGiftTabHeader: Boolean) {
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // In landscape the background has no corners or shadow and is pinned to the gift view
            // top.
            giftBackground.let {
                it.setCornerRadius(0f, 0f, 0f, 0f)
                it.setShadowOffset(0f, 0f)
                (it.layoutParams as LayoutParams).topToTop = R.id.sm_gift_view
            }
        } else {
            giftBackground.let {
                val r = it.context.resources.getDimension(R.dimen.sm_room_gift_view_bg_radius)
                // vertical 時，如果有 tabHeader，就長方形
                if (isShowGiftTabHeader) {
                    it.setCornerRadius(0f, 0f, 0f, 0f)
                } else {
                    it.setCornerRadius(r, r, 0f, 0f)
                }
                it.setShadowOffset(
                    0f,
                    it.context.resources.getDimension(R.dimen.sm_room_gift_view_shadow_off_y)
                )
                (it.layoutParams as LayoutParams).topToTop = R.id.sm_space_gift_bg_shadow
            }
        }
    }


    /**
     * 重置 screen mode 相關 view 的約束
     *
     * @param targetOrientation 目標態
     * @param forceChange 是否強制切換
     * @param fromMaintain 是否來自 maintain 的離開
     */
    fun resetScreenMode(targetOrientation: Int, forceChange: Boolean = false, fromMaintain: Boolean = false) {
        logger.debug("on resetScreenMode, targetOrientation: $targetOrientation, orientation: $oriOrientation, forceChange: $forceChange, fromMaintain: $fromMaintain")
        // A repeated call with the same orientation is skipped unless forceChange is set.
        if (this.oriOrientation == targetOrientation && !forceChange) {
            return
        }
        // stickMenuWidth records the width before the new constraints take effect.
        stickMenuWidth = width
        if (targetOrientation == Configuration.ORIENTATION_LANDSCAPE) {
            this.resetFlRoomPlayerConstrain(targetOrientation)
            (tvToastMsg.layoutParams as LayoutParams).apply {
                topToTop = LayoutParams.PARENT_ID
                bottomToBottom = LayoutParams.PARENT_ID
            }.apply {
                tvToastMsg.layoutParams = this
            }
            groupRoomVertical.isVisible = false
            this.showVsTitle(false)
            if (!fromMaintain) {
                this.roomPlayerControl.tbChatroom.isChecked = false
            }
            this.roomPlayerControl.resetScreenMode(targetOrientation)
            // On a maintain exit the danmaku on screen are kept unless playback is paused.
            if (!fromMaintain || dmkRoom.isPaused) {
                dmkRoom.clearDanmakusOnScreen()
            }
            dmkRoom.isVisible = true
        } else {
            this.resetFlRoomPlayerConstrain(targetOrientation)
            (tvToastMsg.layoutParams as LayoutParams).apply {
                topToTop = spaceToastMsgMargin.id
                bottomToBottom = LayoutParams.UNSET
            }.apply {
                tvToastMsg.layoutParams = this
            }
            groupRoomVertical.isVisible = true
            this.showVsTitle(true)
            if (forceChange) {
                this.roomPlayerControl.tbChatroom.isChecked = false
            }
            if (!fromMaintain) {
                this.clRoomChat.performClick()
            }
            this.roomPlayerControl.resetScreenMode(targetOrientation)
            dmkRoom.isVisible = false
            (ivRoomMcSwitchOnBg.layoutParams as LayoutParams).bottomToBottom = flRoomPlayer.id
            (ivRoomMcSwitchOffBg.layoutParams as LayoutParams).bottomToBottom = flRoomPlayer.id
            (ivPlayerLoadingBg.layoutParams as LayoutParams).bottomToBottom = flRoomPlayer.id
        }

        // update ChatRoomView
        resetChatRoomViewAllConstraints(targetOrientation, fromMaintain)
        this.resetJerseyVisible(targetOrientation)
        sendGiftView.changeBackground(targetOrientation, giftView.isShowTabHeader())
        this.changeGiftBackground(targetOrientation, giftView.isShowTabHeader())

        if (targetOrientation == Configuration.ORIENTATION_LANDSCAPE) {
            giftTopLine.isVisible = true
            val paddingH = resources.getDimensionPixelSize(R.dimen.sm_show_room_landscape_toast_tip_padding_left_and_right)
            val paddingV = resources.getDimensionPixelSize(R.dimen.sm_show_room_landscape_toast_tip_padding_top_and_bottom)
            val textSize = resources.getDimension(R.dimen.sm_show_room_landscape_toast_tip_text_size)
            tvToastMsg.setPadding(paddingH, paddingV, paddingH, paddingV)
            tvToastMsg.setTextSize(textSize)
            tvBlockMsg.setPadding(paddingH, paddingV, paddingH, paddingV)
            tvBlockMsg.setTextSize(textSize)
            tvBulletModeMsg.setPadding(paddingH, paddingV, paddingH, paddingV)
            tvBulletModeMsg.setTextSize(textSize)
        } else {
            giftTopLine.isVisible = false
            val paddingH = resources.getDimensionPixelSize(R.dimen.sm_show_room_portrait_toast_tip_padding_left_and_right)
            val paddingV = resources.getDimensionPixelSize(R.dimen.sm_show_room_portrait_toast_tip_padding_top_and_bottom)
            val textSize = resources.getDimension(R.dimen.sm_show_room_portrait_toast_tip_text_size)
            tvToastMsg.setPadding(paddingH, paddingV, paddingH, paddingV)
            tvToastMsg.setTextSize(textSize)
            tvBlockMsg.setPadding(paddingH, paddingV, paddingH, paddingV)
            tvBlockMsg.setTextSize(textSize)
            tvBulletModeMsg.setPadding(paddingH, paddingV, paddingH, paddingV)
            tvBulletModeMsg.setTextSize(textSize)
        }

        // The player controls are re-shown only on a forced reset within the same orientation that
        // did not come from the MC switch or maintain.
        if (oriOrientation == targetOrientation && !isFromMCSwitch && forceChange && !fromMaintain) {
            showPlayerControlers()
        }

        // The MC switch flag set in setTag is consumed by the first forced reset.
        if (forceChange) {
            isFromMCSwitch = false
        }


        // oriOrientation is updated only after the comparison above, which needs the previous
        // value.
        this.oriOrientation = targetOrientation

        this.hideSelectAndTitleBar()
        if (forceChange) {
            viewListener?.cleanSystemUiVisibilityChangeListener()
        }
    }

    open fun getRsFirstData(isReconnect: Boolean, fromMaintain: Boolean = false, keepL: Int = 1, afterRequest:  () -> Unit ) {


        logger.debug("getRsFirstData, isReconnect: $isReconnect fromMaintain: $fromMaintain, firstRoomResp: $firstRoomResp")
        // A cached first-room response skips the request; its handling is posted so it runs after
        // the current layout pass. Reconnect and maintain exits always request again.
        if (!isReconnect && !fromMaintain && (firstRoomResp != null)) {
            mxStreamLayout.post {
                getRsFirsDataResponse(false)
                getTalkData(true)
                afterRequest()
            }
        } else {
            // Without room data from setTag nothing is sent and afterRequest never runs.
            wsData?.let { wsData ->
                val rs = if (isReconnect) {
                    Repo.rs(CstRoomM(this.programMode, wsData.schId, 1, keepL))
                } else {
                    Repo.rs(FirstRoom(this.programMode, wsData.schId, 1))
                }
                // With keepL 2 no response is awaited, so afterRequest runs right after sending
                // instead of from the callback.
                if (2 != keepL) {
                    rs.sendPRs(
                        rs.action,
                        Callback.create(
                            FirstRoomResp::class.java,
                            this,
                            SportRoomViewGetRsFirstDataClosure2x1x1(fromMaintain, this, isReconnect, afterRequest),
                            timeout = rs.timeout,
                            timeoutCb = rs.timeoutCb,
                            sendFailCb = rs.sendFailCb
                        )
                    )
                } else {
                    rs.sendNoCallBack()
                    afterRequest()
                }
            }
        }
    }

    private fun showOrHideRadarChartTabByMatchId(data: WsData.RoomDataItem?) {
        val sport = firstRoomResp?.data?.pt?.let { pt ->
            Sport.getEnum(pt).also {
                logger.debug("firstRoomResp, sportType: $it, pt:$pt")
            }
        }

        val (leagueId, matchId) = run {
            val idString = data?.mId
            idString?.let {
                logger.debug("firstRoomResp, 設置雷達動畫圖mId: \"$idString\"")
                val ids = it.split("-")
                // mId is read as "league-match"; for example "12-345" gives league "12" and match
                // "345". Anything with fewer than two parts gives empty ids, which removes the
                // chart below.
                return@run if (ids.size >= 2) {
                    Pair(ids[0], ids[1])
                } else {
                    Pair("", "") //例外狀況
                }
            } ?: run {
                Pair("", "")
            }
        }
        val initialSize = viewPagerList.size
        // The page shown before any insert or remove is captured here so the same logical page can
        // be reselected after the adapter is rebuilt; an empty viewPagerList would throw here.
        val currentVpListView = viewPagerList[roomBottomViewPager.currentItem]
        if (leagueId.isNotEmpty() && matchId.isNotEmpty()) {
            val chatRoomViewIndex = viewPagerList.indexOf(roomChatView)
            if (chatRoomViewIndex != -1) {
                clRoomRadarChart.isVisible = true
                groupRoomVertical.updateReferenceIds(true,clRoomRadarChart.id)
                val roomRadarChart =
                    viewPagerList.firstOrNull { it is RoomRadarChart } as? RoomRadarChart
                if (roomRadarChart != null) {
                    roomRadarChart.updateConfig(matchId, leagueId, sport)
                    roomRadarChart.openChart()
                } else {
                    val chart = RoomRadarChart(context)
                    chart.updateConfig(matchId, leagueId, sport)
                    chart.loadUrl()
                    // The radar chart always sits right after the chat page, and is only added
                    // when a chat page exists.
                    viewPagerList.add(chatRoomViewIndex + 1, chart)
                }
            }
        } else {
            val roomRadarChartIndex = viewPagerList.indexOfFirst { it is RoomRadarChart }
            if (roomRadarChartIndex != -1) {
                (viewPagerList[roomRadarChartIndex] as RoomRadarChart).closeChart()
                clRoomRadarChart.isVisible = false
                groupRoomVertical.updateReferenceIds(false,clRoomRadarChart.id)
                viewPagerList.removeAt(roomRadarChartIndex)
            }
        }
        // Only a changed page count rebuilds the adapter and moves the selection, so calling this
        // again with the same mId state leaves the pager alone.
        if (initialSize != viewPagerList.size) {
            val findView = when (currentVpListView) {
                is RHallView -> {
                    val type = currentVpListView.currentType
                    viewPagerList.first { it is RHallView && it.currentType == type }
                }

                is RoomRankView -> {
                    viewPagerList.first { it is RoomRankView }
                }

                else -> {
                    null
                }
            }
            // Chat and any other page map to null, and indexOf(null) is -1, so the selection falls
            // back to index 0.
            val index = viewPagerList.indexOf(findView).takeIf { it != -1 } ?: 0
            roomBottomViewPager.adapter = SwipeViewPagerAdapter(viewPagerList)
            // In landscape the adapter is still replaced, but the bottom tab highlight and current
            // item are left unchanged.
            if (oriOrientation == Configuration.ORIENTATION_LANDSCAPE) {
                return
            }
            when (findView) {
                is RHallView -> when (findView.currentType) {
                    1 -> changeListView(clRoomSport)
                    3 -> changeListView(clRoomBeauty)
                }

                is RoomRankView -> changeListView(clRoomRank)
                else -> changeListView(clRoomChat)
            }
            roomBottomViewPager.setCurrentItem(index)
        }
        // Keeping every page offscreen means pages like the chart are not destroyed and reloaded
        // when swiped away.
        roomBottomViewPager.offscreenPageLimit = viewPagerList.size
    }
}
