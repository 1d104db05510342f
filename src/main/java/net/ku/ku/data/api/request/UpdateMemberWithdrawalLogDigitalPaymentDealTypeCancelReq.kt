package net.ku.ku.data.api.request

import com.google.gson.annotations.SerializedName

/**
 * 數字支付取消狀態
 */
data class UpdateMemberWithdrawalLogDigitalPaymentDealTypeCancelReq(
    @SerializedName("TransactionNumber")
    val transactionNumber: String,

    @SerializedName("PayNumber")
    val payNumber: String,
    @SerializedName("DealType")
    val dealType: Int, //交易類型
)
