package net.ku.ku.data.api.request

import com.google.gson.annotations.SerializedName

/**
 * 數字支付取消狀態
 */
data class UpdateMemberWithdrawalLogDigitalPaymentDealTypeCancelReq(
    @SerializedName("TransactionNumber")
    val TransactionNumber: String,

    @SerializedName("PayNumber")
    val PayNumber: String,
    @SerializedName("DealType")
    val DealType: Int, //交易類型
)
