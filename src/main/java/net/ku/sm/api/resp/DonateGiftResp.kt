/*
 * Donation result: the AfterPoints balance as a BigDecimal, its coin type, and inherited Error.
 */
package net.ku.sm.api.resp

import com.google.gson.annotations.SerializedName

import java.math.BigDecimal

data class DonateGiftResp(
    @SerializedName("AfterPoints")
    val afterPoints: BigDecimal,

    @SerializedName("CoinType")
    val coinType: Int
) : ApiResp()
