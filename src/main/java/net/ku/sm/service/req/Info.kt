/*
 * Request with action "infoM" for a live id and mode; keepL is sent as 1 unless given.
 */
package net.ku.sm.service.req

import com.google.gson.annotations.SerializedName

data class Info(
    @SerializedName("liveId")
    val liveId: Int,
    @SerializedName("mode")
    val mode: Int,
    @SerializedName("keepL")
    val keepL: Int = 1
) : SMWsAction() {
    @SerializedName("action")
    override val action: String = "infoM"
}
