/*
 * Carries a transaction number and creation time, both empty strings when the JSON omits them.
 */
package net.ku.ku.data.api.response

import com.google.gson.annotations.SerializedName

data class GetMemberWithdrawalLogRebateResp(
    //交易編號
    @SerializedName("TransactionNumber")
    val transactionNumber: String = "",

    @SerializedName("CreateTime")
    val CreateTime: String = ""
)
