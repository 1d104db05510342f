/*
 * Request with action "hot"; roomMode and roomId are nullable, and keepL is sent as 1 unless
 * given.
 */
package net.ku.sm.service.req

import com.google.gson.annotations.SerializedName

data class Hot(
    @SerializedName("mode")
    val mode: Int,
    @SerializedName("roomMode")
    val roomMode: Int?,
    @SerializedName("roomId")
    val roomId: Int?,
    @SerializedName("keepL")
    val keepL: Int = 1
) : SMWsAction() {
    @SerializedName("action")
    override val action: String = "hot"
}
