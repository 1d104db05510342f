/*
 * Gson request for firstPR; action has no SerializedName, so Gson's default naming still writes
 * the key action.
 */
package net.ku.sm.service.req

import com.google.gson.annotations.SerializedName

/** 開彩 */
data class FirstPR(
    @SerializedName("mode") val mode: Int,
    @SerializedName("drt") val drt: Int,
    @SerializedName("keepL") val keepL: Int = 1
) : SMWsAction() {
    override val action: String = "firstPR"
}
