/*
 * Carries the values under the keys E and ST, as a Long and a String.
 */
package net.ku.sm.api.resp

import com.google.gson.annotations.SerializedName

data class GetRSInfoResp(
    @SerializedName("E")
    val e: Long,
    @SerializedName("ST")
    val st: String
) : ApiResp()
