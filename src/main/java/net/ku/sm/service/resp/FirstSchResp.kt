/*
 * Gson model of the "firstSch" websocket push, holding the ls and ss integer lists alongside the
 * lsDate and ssDate string lists.
 */
package net.ku.sm.service.resp

import com.google.gson.annotations.SerializedName

/**
 * [WS] 連線後伺服器首次推送的直播資訊
 */
data class FirstSchResp(
    @SerializedName("ls")
    val ls: List<Int>,
    @SerializedName("ss")
    val ss: List<Int>,
    @SerializedName("lsDate")
    val lsDate: List<String>,
    @SerializedName("ssDate")
    val ssDate: List<String>
) : SMWsBaseActionResp, SMWsActionMtv {

    /**
     * This is not a constructor parameter, so equals ignores it.
     */
    @SerializedName("action")
    override val action = "firstSch"

}
