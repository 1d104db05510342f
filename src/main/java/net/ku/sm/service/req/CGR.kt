/*
 * Gson-serializable cGR request with drt; keepL defaults to 1 when the caller omits it.
 */
package net.ku.sm.service.req

import com.google.gson.annotations.SerializedName

data class CGR constructor(
    @SerializedName("drt") val drt: Int,
    @SerializedName("keepL") val keepL: Int = 1
): SMWsAction() {
    @SerializedName("action")
    override val action: String = "cGR"
}
