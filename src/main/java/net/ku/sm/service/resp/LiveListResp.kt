/*
 * Wraps the live list reply; each LiveInfo item comes from the JSON data array.
 */
package net.ku.sm.service.resp

import com.google.gson.annotations.SerializedName

/**
 * 現場列表
 */
data class LiveListResp(
    @SerializedName("data")
    val data: List<LiveInfo> // 列表
) : SMWsBaseActionResp {
    @SerializedName("action")
    override val action: String = "liveList"
}
