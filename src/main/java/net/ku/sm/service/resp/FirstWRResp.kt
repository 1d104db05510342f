/*
 * Gson model of the "firstWR" websocket response, carrying only a list of room data items.
 */
package net.ku.sm.service.resp

import com.google.gson.annotations.SerializedName

import net.ku.sm.data.ws.response.WsData

data class FirstWRResp(
    @SerializedName("data")
    val data: List<WsData.RoomDataItem>
) : SMWsBaseActionResp, SMWsActionMtv {

    @SerializedName("action")
    override val action = "firstWR"
}
