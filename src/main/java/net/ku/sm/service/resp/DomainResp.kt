package net.ku.sm.service.resp

import com.google.gson.annotations.SerializedName
import net.ku.sm.data.ws.response.WsData

/**
 * Domain
 */
data class DomainResp(
    @SerializedName("action")
    val action: String,
    @SerializedName("domain")
    val domain: List<WsData.Domain>,
    @SerializedName("sn")
    val sn: Long
)
