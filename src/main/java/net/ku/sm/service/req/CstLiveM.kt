/*
 * Gson request body for the fixed action cstLiveM, carrying val and info numbers, with keepL
 * defaulting to 1.
 */
package net.ku.sm.service.req

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class CstLiveM(
    @SerializedName("val") val value: Int,
    @SerializedName("info") val info: Int,
    @SerializedName("keepL") val keepL: Int = 1
) : SMWsAction() {
    @SerializedName("action") override val action: String = "cstLiveM"
}
