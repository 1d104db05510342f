package net.ku.ku.data.api.request

import com.google.gson.annotations.SerializedName

/**
 * Same wire shape as the RCoin cancel request, kept as a separate type for the rebate withdrawal
 * log.
 */
data class UpdateMemberWithdrawalLogRebateDealTypeCancelReq(
    @SerializedName("TransactionNumber")
    val TransactionNumber:String,
    @SerializedName("PayNumber")
    val PayNumber:String,
    @SerializedName("DealType")
    val DealType:Int
)
