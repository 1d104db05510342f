/*
 * Gson model of the "firstM" websocket response; checkOnlineDataChange compares its currently live
 * rooms against a previously stored live set to flag new rooms.
 */
package net.ku.sm.service.resp

import com.google.gson.annotations.SerializedName

import net.ku.sm.data.ws.response.WsData

data class FirstMResp(
    @SerializedName("index")
    val index: List<Int>,
    @SerializedName("data")
    val data: List<WsData.RoomDataItem>,
    @SerializedName("menu")
    val menu: List<Int>? = null,
    @SerializedName("alMenu")
    val alMenu: List<Int>? = null,
    @SerializedName("alData")
    val alData: Map<String, ArrayList<String>>? = null
) : SMWsActionResp(), SMWsActionMtv {

    @SerializedName("action")
    override val action = "firstM"

    /*
    * 檢查線上房間資料是否有異動
    * tempOnlineRoom (上次線上房間)
    * */
    fun checkOnlineDataChange(tempOnlineRoom: MutableSet<WsData.RoomDataItem>): Boolean {
        // Rooms whose isLive is 1 or null count as live.
        data.filter { it.isLive == 1 || it.isLive == null }.let {
            // More live rooms than stored, e.g. 3 versus 2, counts as a change without any
            // matching.
            return if (it.size > tempOnlineRoom.size) {
                true
            } else {
                // Otherwise there is a change only if some live room's schId and liveId pair is
                // absent from the stored set.
                it.any { responseItem ->
                    // 當前直播中的房間裡，有未包含在上次線上房間裡的房間，視為房間資料異動
                    tempOnlineRoom.firstOrNull { originItem ->
                        responseItem.schId == originItem.schId && responseItem.liveId == originItem.liveId
                    } == null
                }
            }
        }
    }
}
