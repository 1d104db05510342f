/*
 * Gson-mapped room update event for BaseEventResp, carrying live status, room data and member
 * data, each of which may be null.
 */
package net.ku.sm.service.resp

import com.google.gson.annotations.SerializedName
import net.ku.sm.data.ws.response.WsData

//更新房间事件
data class UpdateRoomResp(
    @SerializedName(value = "action")
    override val action: String = "updateRoom",
    @SerializedName(value = "isLive")
    val isLive: Int?,//房间是否开播
    @SerializedName(value = "data")
    val data: WsData.RoomDataItem?,
    @SerializedName(value = "mem")
    val mem: WsData.MemData?,
    @SerializedName(value = "sn")
    override val sn: Long,
) : BaseEventResp  {
    /**
     * Uses the action string as the cache key, so all instances keeping the default share the key
     * updateRoom.
     */
    override fun cachePk(): String {
        return action
    }
}
