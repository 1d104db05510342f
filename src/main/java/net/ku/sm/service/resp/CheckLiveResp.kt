/*
 * Gson-mapped live status reply with a live id, an optional mode and schId, and an integer isLive
 * flag.
 */
package net.ku.sm.service.resp

import com.google.gson.annotations.SerializedName

data class CheckLiveResp(
    @SerializedName("liveId")
    val liveId: Int,
    @SerializedName("mode")
    val mode: Int?,
    @SerializedName("schId")
    val schId: Int?,
    @SerializedName("isLive")
    val isLive: Int
) : SMWsBaseActionResp {
    /**
     * Declared in the body, so it is left out of the data class equals, hashCode, toString and
     * copy.
     */
    @SerializedName("action")
    override val action: String = "checkLive"
}
