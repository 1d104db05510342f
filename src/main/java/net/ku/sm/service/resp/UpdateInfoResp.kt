/*
 * Gson-mapped message reporting the isLive flag for the live identified by liveId, with a sequence
 * number; unlike its neighbours it implements no event interface.
 */
package net.ku.sm.service.resp

import com.google.gson.annotations.SerializedName

data class UpdateInfoResp(
    @SerializedName("liveData")
    val liveData: LiveData,
    @SerializedName("sn")
    val sn: Long,
    @SerializedName("action")
    val action: String = "updateInfo",
) {
    data class LiveData(
        @SerializedName("liveId")
        val liveId: Int,
        @SerializedName("isLive")
        val isLive: Int
    )
}
