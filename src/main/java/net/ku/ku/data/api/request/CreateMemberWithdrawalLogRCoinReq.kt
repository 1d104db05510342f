/*
 * Gson request body for a withdrawal; its JSON keys come from each @SerializedName annotation, not
 * from the property names.
 */
package net.ku.ku.data.api.request

import com.google.gson.annotations.SerializedName
import java.math.BigDecimal

/**
 * All fields are required, and unlike the DigiPay request no crypto rate, type, protocol or
 * address is sent.
 */
data class CreateMemberWithdrawalLogRCoinReq(
    // 會員Guid
    @SerializedName("Guid")
    val guid: String,
    // 提款金額
    @SerializedName("WithdrawalAmount")
    val withdrawalAmount: BigDecimal,
    @SerializedName("WithdrawalType")
    val WithdrawalType: Int,
    @SerializedName("IsUseWithdrawalPWD")
    val IsUseWithdrawalPWD: Boolean,
    @SerializedName("WithdrawalPWD")
    val WithdrawalPWD: String,
    // 手續費
    @SerializedName("GasFee")
    val GasFee: BigDecimal,
)
