/*
 * Deposit point result: the AfterPoints balance as a BigDecimal, its coin type, plus the inherited
 * Error.
 */
package net.ku.sm.api.resp

import com.google.gson.annotations.SerializedName

import java.math.BigDecimal

data class GetDepositPointResp(
    @SerializedName("AfterPoints")
    val afterPoints: BigDecimal,

    @SerializedName("CoinType")
    val coinType: Int
) : ApiResp()
