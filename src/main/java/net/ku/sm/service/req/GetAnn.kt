/*
 * Gson request for getAnn that sends mode and cl and has no keepL field.
 */
package net.ku.sm.service.req

import com.google.gson.annotations.SerializedName

data class GetAnn(
    @SerializedName("mode") val mode: Int,
    @SerializedName("cl") val cl: Int
) : SMWsAction() {
    override val action: String = "getAnn"
}
