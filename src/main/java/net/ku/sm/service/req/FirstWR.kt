/*
 * Gson request for firstWR that carries only mode, plus keepL, which defaults to 1.
 */
package net.ku.sm.service.req

import com.google.gson.annotations.SerializedName

data class FirstWR(
    @SerializedName("mode") val mode: Int,
    @SerializedName("keepL") val keepL: Int = 1
) : SMWsAction() {
    @SerializedName("action")
    override val action: String = "firstWR"
}
