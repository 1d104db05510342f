/*
 * Gson request for firstRoomM with mode, val and info; the property is named value because val is
 * a Kotlin keyword.
 */
package net.ku.sm.service.req

import com.google.gson.annotations.SerializedName

/** 體育+活動 活動列表連接 */
data class FirstRoom(
    @SerializedName("mode") val mode: Int,
    @SerializedName("val") val value: Int,
    @SerializedName("info") val info: Int,
    @SerializedName("keepL") val keepL: Int = 1
) : SMWsAction() {
    @SerializedName("action")
    override val action: String = "firstRoomM"
}
