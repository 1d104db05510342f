package net.ku.sm.api.req

import com.google.gson.annotations.SerializedName

import net.ku.sm.data.SmCache

/**
 * checkLogin Request
 */
data class CheckLoginReq(
    @SerializedName("Account")
    val account: String? = SmCache.accountInfo?.run { "$member-$site" },
    @SerializedName("SID")
    val sid: String? = SmCache.accountInfo?.sid
)
