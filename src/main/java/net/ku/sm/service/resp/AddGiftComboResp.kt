/*
 * Gson-mapped event carrying gift combo indexes, combo info entries and gift data together with
 * sn, and it implements BaseEventResp.
 */
package net.ku.sm.service.resp

import com.google.gson.annotations.SerializedName

import net.ku.sm.data.ws.response.WsData

data class AddGiftComboResp(
    @SerializedName("action")
    override val action: String,
    @SerializedName("gcIndex")
    val giftComboIndex: ArrayList<Int>,
    @SerializedName("gcInfo")
    val giftComboInfo: List<WsData.GiftComboInfoData>,
    @SerializedName("gift")
    val gift: List<WsData.GiftData>,
    @SerializedName("sn")
    override val sn: Long,
): BaseEventResp {
    /**
     * Returns a constant, so every instance reports the same cache key whatever its contents.
     */
    override fun cachePk(): String {
        return "AddGC"
    }
}
