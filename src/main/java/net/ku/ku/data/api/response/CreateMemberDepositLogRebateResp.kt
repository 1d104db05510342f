/*
 * Holds the JSON reply to a deposit-log rebate request. Every parameter has a default, so Kotlin
 * emits a no-arg constructor and Gson keeps the empty or zero values for missing keys.
 */
package net.ku.ku.data.api.response

import com.google.gson.annotations.SerializedName
import java.math.BigDecimal
import java.math.BigDecimal.ZERO

data class CreateMemberDepositLogRebateResp(
    @SerializedName("TransactionNumber") val transactionNumber: String = "",
    @SerializedName("PayNumber") val payNumber: String = "",
    @SerializedName(value = "DepositAmount") val DepositAmount: BigDecimal = ZERO
)
