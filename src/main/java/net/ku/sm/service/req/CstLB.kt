/*
 * Gson request body for the fixed action cstLB; the Kotlin property value is written under the
 * JSON key drt, not value.
 */
package net.ku.sm.service.req

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class CstLB(
    @SerializedName("mode") val mode: Int,
    @SerializedName("drt") val value: Int,
    @SerializedName("keepL") val keepL: Int = 1
) : SMWsAction() {
    @SerializedName("action") override val action: String = "cstLB"
}
