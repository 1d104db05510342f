/*
 * Gson-serializable cLB request; value is sent under the drt key, and keepL defaults to 1.
 */
package net.ku.sm.service.req

import com.google.gson.annotations.SerializedName

data class CLB constructor(
    @SerializedName("mode") val mode: Int,
    @SerializedName("drt") val value: Int,
    @SerializedName("keepL") val keepL: Int = 1
): SMWsAction() {
    @SerializedName("action")
    override val action: String = "cLB"
}
