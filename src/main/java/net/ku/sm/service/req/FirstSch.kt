/*
 * Gson request for firstSch that sends mode and a date string, which this class passes on
 * unchanged.
 */
package net.ku.sm.service.req

import com.google.gson.annotations.SerializedName

data class FirstSch(
    @SerializedName("mode") val mode: Int,
    @SerializedName("date") val date: String,
    @SerializedName("keepL") val keepL: Int = 1
) : SMWsAction() {
    override val action: String = "firstSch"
}
