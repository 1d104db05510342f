/*
 * Gson-mapped reply listing live ids, null when absent, with its action fixed to "closeP".
 */
package net.ku.sm.service.resp

import com.google.gson.annotations.SerializedName

data class ClosePResp(
    @SerializedName("liveIdList")
    val liveIdList: List<Int>? = null
) : SMWsBaseActionResp {
    @SerializedName("action")
    override val action: String = "closeP"
}
