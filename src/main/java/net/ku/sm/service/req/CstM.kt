/*
 * Gson request body for the fixed action cstM, carrying mode, pt and sort numbers, with keepL
 * defaulting to 1.
 */
package net.ku.sm.service.req

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class CstM(
    @SerializedName("mode") val mode: Int,
    @SerializedName("pt") val pt: Int,
    @SerializedName("sort") val sort: Int,
    @SerializedName("keepL") val keepL: Int = 1
) : SMWsAction() {
    @SerializedName("action") override val action: String = "cstM"
}
