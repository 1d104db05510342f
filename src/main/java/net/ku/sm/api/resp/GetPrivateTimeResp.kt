/*
 * Carries one integer read from the JSON key TotalTime.
 */
package net.ku.sm.api.resp

import com.google.gson.annotations.SerializedName

data class GetPrivateTimeResp (
    @SerializedName("TotalTime")
    val totalTime: Int,
) : ApiResp()
