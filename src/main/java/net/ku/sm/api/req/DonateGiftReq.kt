/*
 * Gift-donation request written by Gson. The member and site default to the account cached when
 * the request is built, and both are null before login. The device defaults to
 * SMConfig.deviceType.
 */
package net.ku.sm.api.req

import com.google.gson.annotations.SerializedName

import net.ku.sm.data.SmCache
import net.ku.sm.value.SMConfig

/**
 *
 * 贈送禮物 Request
 */
data class DonateGiftReq(
    @SerializedName("CoinType")
    val coinType: Int,
    @SerializedName("GiftSettingId")
    val giftSettingId: String,
    @SerializedName("Qty")
    val qty: Int,
    @SerializedName("UnitPrice")
    val unitPrice: Int,
    @SerializedName("Member")
    val member: String? = SmCache.accountInfo?.member,
    @SerializedName("Site")
    val site: Int? = SmCache.accountInfo?.site,
    @SerializedName("Device")
    private val device: String = SMConfig.deviceType,
) {
    /**
     * Not constructor parameters, so callers assign them after building. They stay out of equals
     * and copy, and they are sent as empty or -1 if never assigned.
     */
    @SerializedName("RoomId")
    var roomId = ""

    @SerializedName("ProgramMode")
    var programMode: Int = -1

    @SerializedName("AnchorChannelId")
    var anchorChannelId: Int = -1
}
