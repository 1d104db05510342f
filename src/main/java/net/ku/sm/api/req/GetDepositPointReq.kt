/*
 * Holds the coin type for a deposit-point request; member and site are read from the cached
 * account when the request is built.
 */
package net.ku.sm.api.req

import com.google.gson.annotations.SerializedName

import net.ku.sm.data.SmCache

data class GetDepositPointReq (
    @SerializedName("CoinType") val coinType: Int,
    @SerializedName("Member") val member: String? = SmCache.accountInfo?.member,
    @SerializedName("Site") val site: Int? = SmCache.accountInfo?.site
)
