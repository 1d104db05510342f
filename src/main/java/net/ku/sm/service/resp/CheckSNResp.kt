/*
 * Gson-mapped reply holding an action name, a numeric result and a date string.
 */
package net.ku.sm.service.resp

import com.google.gson.annotations.SerializedName

data class CheckSNResp(
    @SerializedName("action")
    val action: String,
    @SerializedName("result")
    val result: Long,
    @SerializedName("date")
    val date: String
)
