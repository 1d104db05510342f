/*
 * Sends one account string, joined as member-site from the cached account, or null.
 */
package net.ku.sm.api.req

import com.google.gson.annotations.SerializedName

import net.ku.sm.data.SmCache

data class GetRSInfoReq(
    @SerializedName("Account") val account: String? = SmCache.accountInfo?.run { "$member-$site" },
)
