/*
 * Gson request that sends mode and keepL under the action cstWR, with keepL defaulting to 1.
 */
package net.ku.sm.service.req

import com.google.gson.annotations.SerializedName

data class CstWR(

    @SerializedName("mode")
    val mode: Int,

    @SerializedName("keepL")
    val keepL: Int = 1,
) : SMWsAction() {
    @SerializedName("action")
    override val action: String = "cstWR"
}
