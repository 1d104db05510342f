/*
 * Gson writes these three required values as TransactionNumber, PayNumber and DealType, with
 * DealType as an integer.
 */
package net.ku.ku.data.api.request

import com.google.gson.annotations.SerializedName

data class UpdateMemberWithdrawalLogRebateDealTypeCancelReq(
    @SerializedName("TransactionNumber")
    val transactionNumber:String,
    @SerializedName("PayNumber")
    val payNumber:String,
    @SerializedName("DealType")
    val dealType:Int
)
