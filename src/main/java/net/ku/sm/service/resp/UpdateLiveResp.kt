/*
 * Gson-mapped live-status event with an optional live flag, room data and member data, plus action
 * and sequence number. The room payload mirrors part of WsData.RoomDataItem with nullable fields
 * and converts into that type, passing null for the fields this message does not carry.
 */
package net.ku.sm.service.resp

import com.google.gson.annotations.SerializedName
import net.ku.sm.data.ws.response.WsData

data class UpdateLiveResp(
    @SerializedName("action")
    override val action: String = "updateLive",
    @SerializedName("isLive")
    val isLive: Int?,
    @SerializedName("data")
    val data: RoomDataItem?,
    @SerializedName("mem")
    val mem: WsData.MemData?,
    @SerializedName("sn")
    override val sn: Long
) :
    BaseEventResp {
    /**
     * Keyed by the action string, so every event of this type shares one key whatever its content.
     */
    override fun cachePk(): String {
        return action
    }

    /**
     * Fields are vars and mostly nullable so a partial payload still maps; pt, vs and chVal are
     * parsed but convertToWsData does not pass them on.
     */
    data class RoomDataItem(
        @SerializedName("schId") var schId: Int,
        @SerializedName("mode") var mode: Int,
        @SerializedName("pt") var pt: Int?,
        @SerializedName("people") var people: Int? = null,
        @SerializedName("schT") var schT: WsData.SchT? = null,
        @SerializedName("vs") var vs: Int? = null,
        @SerializedName("chVal") var chVal: String? = null,
        @SerializedName("liveId") var liveId: Int = 0,
        @SerializedName("preview") var preview: String? = null,
        @SerializedName("liveName") var liveName: String? = null,
        @SerializedName("introVideo") var introVideo: String? = null,
    ) {
        // Remaining WsData.RoomDataItem parameters after introVideo keep their defaults
        fun convertToWsData(): WsData.RoomDataItem {
            // Arguments are positional: liveId goes third, ahead of people, and eight nulls fill
            // the slots between liveName and introVideo, so reordering WsData.RoomDataItem's
            // parameters would misplace values without a compile error.
            return WsData.RoomDataItem(
                this.schId,
                this.mode,
                this.liveId,
                this.people,
                this.schT,
                this.preview,
                this.liveName,
                null,
                null,
                null,
                null,
                null,
                null,
                null,
                null,
                this.introVideo
            )
        }
    };
}
