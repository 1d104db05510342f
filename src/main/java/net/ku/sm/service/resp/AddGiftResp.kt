/*
 * Gson-mapped event carrying gift indexes and gift data together with sn, and it implements
 * BaseEventResp.
 */
package net.ku.sm.service.resp

import com.google.gson.annotations.SerializedName

import net.ku.sm.data.ws.response.WsData

data class AddGiftResp(
    @SerializedName("action")
    override val action: String,
    @SerializedName("giftIndex")
    val giftIndex: ArrayList<Int>,
    @SerializedName("gift")
    val gift: List<WsData.GiftData>,
    @SerializedName("sn")
    override val sn: Long
): BaseEventResp {
    /**
     * Constant key, unlike AddLiveResp, whose key changes with its member data.
     */
    override fun cachePk(): String {
        return "AddGift"
    }
}
