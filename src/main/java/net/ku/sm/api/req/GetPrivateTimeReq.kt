/*
 * Sends the cached account's member and site, read once when the request is built.
 */
package net.ku.sm.api.req

import com.google.gson.annotations.SerializedName

import net.ku.sm.data.SmCache

data class GetPrivateTimeReq (
    @SerializedName("Member") private val member: String? = SmCache.accountInfo?.member,
    @SerializedName("Site") private val site: Int? = SmCache.accountInfo?.site
)
