package net.ku.sm.service.resp

import com.google.gson.annotations.SerializedName

/**
 * DelDomain
 */
data class DelDomainResp(
    @SerializedName("action")
    val action: String,
    @SerializedName("domain")
    val domain: List<Int>,
    @SerializedName("sn")
    val sn: Long
)
