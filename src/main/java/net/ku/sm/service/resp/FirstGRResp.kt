/*
 * Gson-mapped gift playback queue for a room, carrying a fixed action.
 */
package net.ku.sm.service.resp

import com.google.gson.annotations.SerializedName
import net.ku.sm.data.ws.response.WsData

/**
 * 房間禮物播放隊列
 */
data class FirstGRResp (
    @SerializedName("data")
    val data: List<WsData.GiftRecordData>,
) : SMWsBaseActionResp, SMWsActionMtv {
    /**
     * Being a body property, it is left out of equals and copy.
     */
    @SerializedName("action")
    override val action: String = "firstGR"

}
