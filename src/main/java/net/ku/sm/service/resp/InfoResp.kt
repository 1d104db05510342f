/*
 * Holds the Gson-mapped info reply: intro data, info data, the shown menus, ldb entries and
 * optional photo data. It counts as both a base action response and an SMWsActionMtv.
 */
package net.ku.sm.service.resp

import com.google.gson.annotations.SerializedName
import net.ku.sm.data.ws.response.WsData

data class InfoResp(
    @SerializedName("liveData")
    val liveData: WsData.IntroData,
    @SerializedName("info")
    val info: WsData.InfoData,
    @SerializedName("showing")
    val showing: ArrayList<String>, // 顯示的選單
    @SerializedName("ldb")
    val ldb: ArrayList<WsData.LDB>,
    @SerializedName("photo")
    val photo: ArrayList<WsData.PhotoData>?,
    @SerializedName("photoTop")
    val photoTop: Int?
) : SMWsBaseActionResp, SMWsActionMtv {
    /**
     * Building it in Kotlin always sets "info".
     */
    @SerializedName("action")
    override val action: String = "info"
}
