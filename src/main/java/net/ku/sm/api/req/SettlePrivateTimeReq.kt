/*
 * Request body with an anchor channel id, plus member and site taken from the cached account at
 * construction.
 */
package net.ku.sm.api.req

import com.google.gson.annotations.SerializedName

import net.ku.sm.data.SmCache

data class SettlePrivateTimeReq(
    @SerializedName("AnchorChannelId")
    val anchorChannelId: Int
) {
    /**
     * Body properties are left out of equals and copy, and are null when no account is cached.
     */
    @SerializedName("Member")
    private val member: String? = SmCache.accountInfo?.member

    @SerializedName("Site")
    private val site: Int? = SmCache.accountInfo?.site
}
