/*
 * Gson-mapped "hot" reply that holds a mutable ArrayList of WsData.RoomDataItem under the "data"
 * key.
 */
package net.ku.sm.service.resp

import com.google.gson.annotations.SerializedName

import net.ku.sm.data.ws.response.WsData

data class HotResp(
    @SerializedName("data")
    val data: ArrayList<WsData.RoomDataItem>
): SMWsBaseActionResp {
    @SerializedName("action")
    override val action: String = "hot"
}
