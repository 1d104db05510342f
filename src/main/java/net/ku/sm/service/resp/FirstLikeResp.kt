/*
 * Wraps a list of RoomDataItem entries with a fixed action string.
 */
package net.ku.sm.service.resp

import com.google.gson.annotations.SerializedName
import net.ku.sm.data.ws.response.WsData

data class FirstLikeResp (

    @SerializedName("data")
    val data: List<WsData.RoomDataItem>,

) : SMWsBaseActionResp, SMWsActionMtv {
    /**
     * Declared in the body, so equals, hashCode and copy ignore it.
     */
    @SerializedName("action")
    override val action: String = "firstGR"

}
