/*
 * Gson maps the server's PascalCase JSON keys onto these camelCase properties through
 * @SerializedName.
 */
package net.ku.sm.api.resp

import com.google.gson.annotations.SerializedName

/**
 * Of all the fields, only activityRoomID is declared nullable, so it alone is typed to allow an
 * absent value.
 */
data class GetFirstInfoResp(

    @SerializedName("HeadShotUrl")
    val headShotUrl: String,

    @SerializedName("ModeId")
    val modeId: Int,

    @SerializedName("ProgramMode")
    val programMode: Int,

    @SerializedName("TotalTime")
    val totalTime: Int,

    @SerializedName("AllowDonate")
    val allowDonate: Boolean,

    @SerializedName("RoomID")
    val roomID: String,

    @SerializedName("E")
    val e: Long,

    @SerializedName("ST")
    val st: String,

    @SerializedName("ActivityRoomID")
    val activityRoomID: String?,

    ) : ApiResp()
