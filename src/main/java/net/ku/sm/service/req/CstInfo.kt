/*
 * Gson request body for the fixed action cstInfoM, pairing a liveId with a mode, with keepL
 * defaulting to 1.
 */
package net.ku.sm.service.req

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class CstInfo(
    @SerializedName("liveId") val liveId: Int,
    @SerializedName("mode") val mode: Int,
    @SerializedName("keepL") val keepL: Int = 1
) : SMWsAction() {
    @SerializedName("action") override val action: String = "cstInfoM"
}
