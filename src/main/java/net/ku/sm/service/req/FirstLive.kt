/*
 * Gson request for firstLiveM that sends val and info; keepL defaults to 1 when the caller leaves
 * it out.
 */
package net.ku.sm.service.req

import com.google.gson.annotations.SerializedName

data class FirstLive(
    @SerializedName("val") val value: Int,
    @SerializedName("info") val info: Int,
    @SerializedName("keepL") val keepL: Int = 1
) : SMWsAction() {
    @SerializedName("action")
    override val action: String = "firstLiveM"
}
