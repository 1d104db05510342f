/*
 * Gson-serializable cpM request with mode, pt and sort numbers; keepL defaults to 1 unless given.
 */
package net.ku.sm.service.req

import com.google.gson.annotations.SerializedName

data class CpM constructor(
    @SerializedName("mode") val mode: Int,
    @SerializedName("pt") val pt: Int,
    @SerializedName("sort") val sort: Int,
    @SerializedName("keepL") val keepL: Int = 1
): SMWsAction() {
    @SerializedName("action")
    override val action: String = "cpM"
}
