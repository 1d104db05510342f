/*
 * Gson reply for the nextLive action, carrying a single room item rather than a list.
 */
package net.ku.sm.service.resp

import com.google.gson.annotations.SerializedName
import net.ku.sm.data.ws.response.WsData

data class NextLiveResp(
    @SerializedName("data")
    val data: WsData.RoomDataItem // 房間對象
) : SMWsBaseActionResp {
    @SerializedName("action")
    override val action: String = "nextLive"
}
