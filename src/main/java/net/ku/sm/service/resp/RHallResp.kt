/*
 * Gson reply for rhall: optional menu ids, an index list and the room items.
 */
package net.ku.sm.service.resp

import com.google.gson.annotations.SerializedName
import net.ku.sm.data.ws.response.WsData

/**
 * Only menu is declared nullable; index and data are typed non-null.
 */
data class RHallResp(
    @SerializedName("menu")
    val menu: List<Int>?, // 選單
    @SerializedName("index")
    val index: List<Int>,
    @SerializedName("data")
    val data: List<WsData.RoomDataItem> // 房間對象數組
) : SMWsBaseActionResp {
    @SerializedName("action")
    override val action: String = "rhall"
}
