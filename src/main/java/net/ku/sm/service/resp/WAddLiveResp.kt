/*
 * Merges AddLiveResp events by serial number. The wrapped copy keeps the newest event that carried
 * a mem. maxSn tracks the highest sn seen, and asT rebuilds one response from both.
 */
package net.ku.sm.service.resp

import net.ku.sm.data.ws.response.WsData
import kotlin.math.max

class WAddLiveResp(wType: WType<AddLiveResp>) : BaseWEventResp<AddLiveResp> {
    val action: String
    override var maxSn: Long
    val mem: WType<AddLiveResp>

    init {
        action = wType.eventResp.action
        maxSn = wType.eventResp.sn
        mem = wType.copy()
    }

    override fun checkAndUpdate(resp: AddLiveResp): Boolean {
        var update = false
        resp.mem?.let {
            // The returned sn is the larger of the stored and incoming sn. For example, stored 5
            // and incoming 3 give 5 and no update.
            val (sn, checkAndUpdate) = mem.checkAndUpdate(resp)
            maxSn = max(maxSn, sn)
            update = checkAndUpdate
        }
        return update
    }

    override fun asT(): AddLiveResp {
        return AddLiveResp(
            action = action,
            mem = WsData.MemData(
                liveId = mem.eventResp.mem!!.liveId,
                isLike = mem.eventResp.mem!!.isLike
            ),
            sn = maxSn,
        )
    }
}
