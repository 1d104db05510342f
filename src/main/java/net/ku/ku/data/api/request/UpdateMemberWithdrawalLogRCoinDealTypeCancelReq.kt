/*
 * Request body that Gson serializes; each property goes under the capitalized JSON key named in
 * its annotation.
 */
package net.ku.ku.data.api.request

import com.google.gson.annotations.SerializedName

data class UpdateMemberWithdrawalLogRCoinDealTypeCancelReq(
    @SerializedName("TransactionNumber")
    val transactionNumber:String,
    @SerializedName("PayNumber")
    val payNumber:String,
    @SerializedName("DealType")
    val dealType:Int
)
