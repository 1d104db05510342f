/*
 * Handles a first-room response by merging it into the shared SportRoomView state, then on the UI
 * thread either continues room setup when the reply is live or shows the closed view. A null
 * response does nothing.
 */
package net.ku.sm.activity.view.sport

import android.app.Activity
import net.ku.sm.service.resp.FirstRoomResp

// FirstRoomResp 回调处理，保留 isReconnect / fromMaintain / afterRequest 等参数
class SportRoomViewGetRsFirstDataClosure2x1x1(
    private val fromMaintain: Boolean,
    private val sportRoomView: SportRoomView,
    private val isReconnect: Boolean,
    private val afterRequest: () -> Unit
) : (FirstRoomResp?) -> Unit {
    override fun invoke(resp: FirstRoomResp?) {
        resp?.let {
            // After maintenance, if the stored response already marks the room as not live, the
            // new reply is dropped.
            if (fromMaintain && sportRoomView.firstRoomResp?.data?.isLive == 0) {
                return@let
            }

            // Saves the previous data before the stored response is replaced, so it can fill in a
            // reply that has no data block.
            val data = sportRoomView.firstRoomResp?.data
            resp.data?.let { newData ->
                newData.isLive = resp.isLive
                sportRoomView.wsData?.let { wsData ->
                    wsData.liveId = newData.liveId
                    wsData.liveName = newData.liveName
                }
            }
            if (resp.data == null && data != null) resp.data = data
            sportRoomView.firstRoomResp = resp
            (sportRoomView.context as? Activity)?.runOnUiThread {
                sportRoomView.logger.debug("firstRoomResp, isLive: " + it.isLive)
                // Any isLive other than 1, including null, shows the closed view.
                when (it.isLive) {
                    1 -> {
                        // 正在直播
                        sportRoomView.getRsFirsDataResponse(isReconnect, fromMaintain)
                        // Chat data is fetched only on a first load, not on reconnect. The flag is
                        // true unless the call comes from maintenance.
                        if (!isReconnect) sportRoomView.getTalkData(!fromMaintain)
                        afterRequest()
                    }

                    else -> {
                        //update view => 直播已經結束
                        sportRoomView.showCloseView()
                    }
                }
            }
        }
    }
}
