/*
 * Envelope like ApiResponse, but ResponseContent stays a raw string for later parsing.
 */
package net.ku.sm.api.resp

import com.google.gson.annotations.SerializedName

data class ApiResponseS(
    @SerializedName("Type")
    val type: Int,

    @SerializedName("Cmd")
    val cmd: String?,

    @SerializedName("ResponseContent")
    val responseContent: String
)
