/*
 * Gson-mapped pair of an Int value and an end time kept as an unparsed string.
 */
package net.ku.sm.service.resp

import com.google.gson.annotations.SerializedName

data class UpdatePPBResp(
    @SerializedName("val")
    val `val`: Int,
    @SerializedName("endT")
    val endT: String
)
