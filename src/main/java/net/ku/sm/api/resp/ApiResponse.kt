/*
 * Generic envelope with Type, Cmd and typed ResponseContent; urlDomain is serialized under its own
 * field name.
 */
package net.ku.sm.api.resp

import com.google.gson.annotations.SerializedName

data class ApiResponse<R>(
    @SerializedName("Type")
    val type: Int,

    @SerializedName("Cmd")
    val cmd: String?,

    @SerializedName("ResponseContent")
    val responseContent: R,

    val urlDomain: String
)
