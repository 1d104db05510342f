/*
 * Carries the cached member and site, both null when no account is cached.
 */
package net.ku.sm.api.req

import com.google.gson.annotations.SerializedName

import net.ku.sm.data.SmCache

data class GetRadarRadarAnimateCodeReq (
    @SerializedName("Member") private val member: String? = SmCache.accountInfo?.member,
    @SerializedName("Site") private val site: Int? = SmCache.accountInfo?.site
)
