/*
 * Requests entry to a private room by anchor channel and room id; body fields add the cached
 * member, site and a fixed device type.
 */
package net.ku.sm.api.req

import com.google.gson.annotations.SerializedName

import net.ku.sm.data.SmCache

data class InPrivateRoomReq(
    @SerializedName("AnchorChannelId") val anchorChannelId: Int,
    @SerializedName("RoomId") val roomId: String,
) {
    @SerializedName("Member") private val member: String? = SmCache.accountInfo?.member
    @SerializedName("Site") private val site: Int? = SmCache.accountInfo?.site
    @SerializedName("DeviceType") private val deviceType: Int = 3
}
