/*
 * Reads the lowercase key totalTime into a property spelled TotalTime.
 */
package net.ku.sm.api.resp

import com.google.gson.annotations.SerializedName

data class InPrivateRoomResp(
    @SerializedName("totalTime")
    val TotalTime: Int
) : ApiResp()
