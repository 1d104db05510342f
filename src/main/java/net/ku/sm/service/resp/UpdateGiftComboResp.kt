/*
 * Gift-combo event model whose action and sn, unlike the fixed-action replies, are read from JSON
 * as constructor values.
 */
package net.ku.sm.service.resp

import com.google.gson.annotations.SerializedName
import net.ku.sm.data.ws.response.WsData

/**
 * websocket 事件訊息： 送禮&連送禮
 */
data class UpdateGiftComboResp(
    @SerializedName("action")
    override val action: String,
    @SerializedName("gcIndex")
    val giftComboIndex: ArrayList<Int>,
    @SerializedName("gcInfo")
    val giftComboInfo: List<WsData.GiftComboInfoData>,
    @SerializedName("gift")
    val gift: List<WsData.GiftData>,
    @SerializedName("sn")
    override val sn: Long
) : BaseEventResp {

    /**
     * Returns one constant key, so every instance maps to the same key regardless of action or sn.
     */
    override fun cachePk(): String {
        return "UpdateGC"
    }
}
