/*
 * A room view for show-activity programs, built on the sport room view. It hides the versus title
 * and uses the schedule name as the room title. getRsFirstData either sends a reconnect or
 * first-room request or replays the cached firstRoomResp; on a live response it fills the room and
 * talk data and then runs afterRequest. registerRsEvent applies buffered update pushes to
 * firstRoomResp and switches the view between closed and updated on the UI thread. switchMCStatus
 * hands off to a full-screen live view.
 */
package net.ku.sm.activity.view.showActivity

import android.app.Activity
import android.content.Context
import android.util.AttributeSet
import android.view.View
import net.ku.sm.activity.view.sport.SportRoomView
import net.ku.sm.activity.view.talk.StickerMenuMode
import net.ku.sm.data.Repo
import net.ku.sm.data.ws.response.WsData
import net.ku.sm.service.Callback
import net.ku.sm.service.push.UpdateAR
import net.ku.sm.service.req.CstAR
import net.ku.sm.service.req.FirstAR
import net.ku.sm.service.resp.FirstRoomResp
import net.ku.sm.service.resp.UpdateRoomResp
import net.ku.sm.service.resp.WUpdateRoomResp
import net.ku.sm.util.extensions.updateReferenceIds
import java.util.Date

class ShowActivityRoomView(
    context: Context,
    attrs: AttributeSet? = null
) : SportRoomView(context, attrs) {

    override val programMode = 4

    override val stickerMenuType = StickerMenuMode.Activity

    override fun showRoomTitle() {
        groupRoomVertical.updateReferenceIds(true, tvRoomTitle.id)
        // The override of showVsTitle always hides the versus group, so the false argument has no
        // effect.
        showVsTitle(false)
    }

    override fun updateRoomName(schT: WsData.SchT) {
        val title = schT.getSchName()
        tvRoomTitle.text = title
        // The same name goes to both titles so the normal and full-screen views match.
        roomPlayerControl.tvFullScreenTitle.text = title
    }

    override fun getRsFirstData(isReconnect: Boolean, fromMaintain: Boolean, keepL: Int, afterRequest: () -> Unit) {
        logger.debug("getRsFirstData, isReconnect: $isReconnect fromMaintain: $fromMaintain, firstRoomResp: $firstRoomResp")
        // A request is sent only on reconnect, after maintenance, or when nothing is cached;
        // otherwise the cached response is replayed in a post to mxStreamLayout.
        if (isReconnect || fromMaintain || firstRoomResp == null) {
            this.wsData?.let { data ->
                val req = if (isReconnect) {
                    // A reconnect sends CstAR carrying keepL; any other case sends FirstAR.
                    Repo.rs(CstAR(data.schId, 1, keepL))
                } else {
                    Repo.rs(FirstAR(data.schId, 1))
                }
                // keepL 為 2 時只送出請求，不等待回應
                if (2 != keepL) {
                    req.sendPRs(req.action, Callback.create(FirstRoomResp::class.java, this, { resp: FirstRoomResp? ->
                        resp?.let {

                            // After maintenance, if the cached data has isLive 0, the response is
                            // dropped and afterRequest never runs. If nothing is cached, the check
                            // is false and the response is processed.
                            if (fromMaintain && firstRoomResp?.data?.isLive == 0) return@create

                            // The previous data is kept so it can be restored if the new response
                            // comes without data.
                            val old = firstRoomResp?.run { firstRoomResp }?.data
                            firstRoomResp = it
                            it?.data?.apply {
                                // 更新直播狀態
                                isLive = it.isLive
                                // 同步直播 ID 與名稱
                                wsData?.let { ws ->
                                    ws.liveId = this.liveId
                                    ws.liveName = this.liveName
                                }
                            }
                            // For example, if the cached response had data and the new one has
                            // data null, the old data is put back so later update pushes still
                            // have a target.
                            if (it.data == null && old != null) {
                                it.data = old
                            }
                            firstRoomResp = it
                            (context as? Activity)?.runOnUiThread {
                                logger.debug("firstRoomResp, isLive: ${it.isLive}")
                                // Only isLive 1 loads the room and runs afterRequest; any other
                                // value shows the close view.
                                if (it.isLive == 1) {
                                    getRsFirsDataResponse(isReconnect, fromMaintain)
                                    // Talk data is fetched only on first load, with true unless
                                    // the call comes from maintenance.
                                    if (!isReconnect) {
                                        getTalkData(!fromMaintain)
                                    }
                                    afterRequest()
                                } else {
                                    showCloseView()
                                }
                            }
                        }
                    }, timeout = req.timeout, timeoutCb = req.timeoutCb, sendFailCb = req.sendFailCb))
                } else {
                    // With keepL 2 the request is sent without waiting, and afterRequest runs at
                    // once.
                    req.sendNoCallBack()
                    afterRequest()
                }
            }
        } else {
            mxStreamLayout.post {
                getRsFirsDataResponse(false)
                getTalkData(true)
                afterRequest()
            }
        }
    }

    override fun showVsTitle(show: Boolean) {
        groupRoomVsTitle.visibility = View.GONE
    }

    override fun registerRsEvent() {
        super.registerRsEvent()
        // Update pushes are buffered with 1000L and merged into lists of UpdateRoomResp, each
        // applied to the cached data.
        Repo.RsPushBuffer(Repo.rs().wsRepo, UpdateAR::class.java, 1000L)
            .mergeP<WUpdateRoomResp, UpdateRoomResp>()
            .onEventP(this) { list: List<UpdateRoomResp> ->
                list.forEach { e ->
                    e.data?.let { update ->
                        firstRoomResp?.data?.updateValue(update)
                    }
                    // A push overrides data.isLive only when it carries a value.
                    if (e.isLive != null) {
                        firstRoomResp?.data?.isLive = e.isLive
                    }
                    (context as? Activity)?.runOnUiThread {
                        // For example, top-level isLive 1 with data.isLive 0 closes the view,
                        // while data.isLive null leads to updateView.
                        if (firstRoomResp?.isLive != 1 ||
                            (firstRoomResp?.data?.isLive != null && firstRoomResp?.data?.isLive != 1)
                        ) {
                            showCloseView()
                        } else {
                            updateView(false)
                        }
                    }
                }
            }
    }

    /**
     * 轉換到直播端
     */
    override fun switchMCStatus(schId: Int, liveName: String) {
        // 記錄 30 秒後的時間戳
        flRoomPlayer.tag = Date().time + 30000
        isQuitFromHot = true
        // Only schId, programMode and liveName are filled; the other fields stay null.
        val item = WsData.RoomDataItem(
            schId, this.programMode, null, null, null, null, liveName,
            null, null, null, null, null, null, null, null, null
        )
        // The current rotation is carried over so the full-screen view opens in the same
        // orientation.
        item.targetRotation = currentRotation
        viewListener?.changeToViewFull(
            "LIVE_INDEX_SHOW_ACTIVITY_ROOM",
            item,
            false
        )
    }
}
