/*
 * Gson-mapped payload holding a value string plus tc and cl, with action defaulting to "addT"; it
 * implements no shared interface.
 */
package net.ku.sm.service.resp

import com.google.gson.annotations.SerializedName

data class AddTResp(
    @SerializedName("val")
    val value: String,
    @SerializedName("tc")
    val tc: Long,
    @SerializedName("cl")
    val cl: Int,
    @SerializedName("action")
    val action: String = "addT",
)
