/*
 * Gson model for pushed refreshLive updates; Kotlin callers that omit data get an empty room list.
 */
package net.ku.sm.service.resp

import com.google.gson.annotations.SerializedName
import net.ku.sm.data.ws.response.WsData

/**
 * refreshLive 主動更新
 */
data class RefreshLiveResp(
    @SerializedName("data")
    val data: List<WsData.RoomDataItem> = listOf()
) : SMWsBaseActionResp {
    @SerializedName("action")
    override val action: String = "refreshLive"
}
