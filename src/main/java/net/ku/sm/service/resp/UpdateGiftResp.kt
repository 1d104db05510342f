/*
 * Gson-mapped event carrying one changed gift, a list of Int indexes, and the action and sequence
 * number that BaseEventResp requires.
 */
package net.ku.sm.service.resp

import com.google.gson.annotations.SerializedName
import net.ku.sm.data.ws.response.WsData

data class UpdateGiftResp(
    @SerializedName("action")
    override val action: String,
    @SerializedName("giftIndex")
    val giftIndex: ArrayList<Int>,
    @SerializedName("gift")
    val gift: WsData.GiftData,
    @SerializedName("sn")
    override val sn: Long
) :
    BaseEventResp {
    /**
     * Keyed by gift id, so updates to different gifts get distinct keys and repeats for one gift
     * share a key.
     */
    override fun cachePk(): String {
        return gift.id
    }
}
