/*
 * Gson model of the "firstRoomM" websocket reply for one room: its live state, optional domains
 * and replaceable room data.
 */
package net.ku.sm.service.resp

import com.google.gson.annotations.SerializedName

import net.ku.sm.data.ws.response.WsData

/**
 * [WS] 指定房間
 */
data class FirstRoomResp(
    @SerializedName("isLive")
    val isLive: Int,// 0:房間未直播  1:房間已直播 2:房間未開放
    @SerializedName("domain")
    val domain: List<WsData.Domain>?,
    @SerializedName("data")
    var data: WsData.RoomDataItem?
) : SMWsBaseActionResp, SMWsActionMtv {
    /**
     * This is declared in the body, so equals and copy ignore it.
     */
    @SerializedName("action")
    override val action: String = "firstRoomM"
}
