/*
 * One Gson-mapped live entry: liveId, schId and an integer isPrivate flag.
 */
package net.ku.sm.service.resp

import com.google.gson.annotations.SerializedName

data class LiveInfo(
    @SerializedName("liveId")
    val liveId: Int,
    @SerializedName("schId")
    val schId: Int,
    @SerializedName("isPrivate")
    val isPrivate: Int
)
