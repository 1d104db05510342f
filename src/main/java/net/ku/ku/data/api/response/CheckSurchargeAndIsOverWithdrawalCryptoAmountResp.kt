/*
 * Holds a crypto withdrawal check: balance, surcharge, status code and message, as read by Gson.
 */
package net.ku.ku.data.api.response

import com.google.gson.annotations.SerializedName
import java.math.BigDecimal

/**
 * Without defaults, keys absent from the JSON leave these fields null or zero.
 */
data class CheckSurchargeAndIsOverWithdrawalCryptoAmountResp(
    @SerializedName("BalanceAmount")
    val balanceAmount: BigDecimal,
    @SerializedName("Message")
    val message: String,
    @SerializedName("Status")
    val status: Int,
    @SerializedName("Surcharge")
    val surcharge: BigDecimal
)
