/*
 * Gson-mapped event carrying one member's data and sn, keyed by that member's live id.
 */
package net.ku.sm.service.resp

import com.google.gson.annotations.SerializedName

import net.ku.sm.data.ws.response.WsData

data class AddLiveResp(
    @SerializedName("action")
    override val action: String = "addLive",
    @SerializedName("mem")
    val mem: WsData.MemData,
    @SerializedName("sn")
    override val sn: Long
): BaseEventResp {
    /**
     * The key is the live id as text, e.g. a liveId of 42 yields "42".
     */
    override fun cachePk() = mem.liveId.toString()
}
