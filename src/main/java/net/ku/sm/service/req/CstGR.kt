/*
 * Gson request body for the fixed action cstGR, carrying a drt number, with keepL defaulting to 1.
 */
package net.ku.sm.service.req

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class CstGR(
    @SerializedName("drt") val drt: Int,
    @SerializedName("keepL") val keepL: Int = 1
) : SMWsAction() {
    @SerializedName("action") override val action: String = "cstGR"
}
