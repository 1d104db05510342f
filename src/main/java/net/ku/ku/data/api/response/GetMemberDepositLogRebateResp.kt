/*
 * Gson-mapped response carrying a single transaction number, defaulting to an empty string.
 */
package net.ku.ku.data.api.response

import com.google.gson.annotations.SerializedName

data class GetMemberDepositLogRebateResp(
    @SerializedName("TransactionNumber") val transactionNumber: String = ""
)
