/*
 * Gson fills this from one JSON object. isLive arrives as an Int, and showing and ldb are mutable
 * ArrayLists while domain is a read-only List. Both interfaces are met through action.
 */
package net.ku.sm.service.resp

import com.google.gson.annotations.SerializedName
import net.ku.sm.data.ws.response.WsData

/**
 * 房間資訊 房間表演狀態 房間表演開場白 贏分前10
 */
data class FirstLiveResp(

    @SerializedName("isLive")
    val isLive: Int,

    @SerializedName("domain")
    val domain: List<WsData.Domain>,

    @SerializedName("data")
    val data: WsData.RoomDataItem,

    @SerializedName("liveData")
    val liveData: WsData.IntroData,

    @SerializedName("info")
    val info: WsData.InfoData,

    @SerializedName("showing")
    val showing: ArrayList<String>,

    @SerializedName("ldb")
    val ldb: ArrayList<WsData.LDB>,

    ): SMWsBaseActionResp, SMWsActionMtv {

    /**
     * As a body property it is excluded from equals, hashCode, toString and copy.
     */
    @SerializedName("action")
    override val action: String = "firstLiveM"

}
