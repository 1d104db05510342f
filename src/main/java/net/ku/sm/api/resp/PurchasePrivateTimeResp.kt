/*
 * Gson-mapped reply to a private-time purchase, carrying the coin type and the points balance
 * after it.
 */
package net.ku.sm.api.resp

import com.google.gson.annotations.SerializedName
import java.math.BigDecimal

data class PurchasePrivateTimeResp(
    @SerializedName("CoinType")
    val coinType: Int,
    @SerializedName("AfterPoints")
    val afterPoints: BigDecimal,
) : ApiResp()
