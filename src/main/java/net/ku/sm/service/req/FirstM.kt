/*
 * Gson request for firstM; lint checks the values passed for pt and sort against FirstMpt and
 * FirstMsort.
 */
package net.ku.sm.service.req

import com.google.gson.annotations.SerializedName

data class FirstM(
    @SerializedName("mode") val mode: Int,
    @SerializedName("pt") val pt: @FirstMpt Int,
    @SerializedName("sort") @FirstMsort val sort: Int,
    @SerializedName("keepL") val keepL: Int = 1
) : SMWsAction() {
    @SerializedName("action")
    override val action: String = "firstM"
}
