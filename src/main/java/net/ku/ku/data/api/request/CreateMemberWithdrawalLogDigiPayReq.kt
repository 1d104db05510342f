package net.ku.ku.data.api.request

import com.google.gson.annotations.SerializedName
import java.math.BigDecimal

/**
 * 申請提款
 */
data class CreateMemberWithdrawalLogDigiPayReq(
    @SerializedName("Guid")
    val guid: String,
    @SerializedName("WithdrawalAmount")
    val withdrawalAmount: BigDecimal,
    @SerializedName("WithdrawalType")
    val WithdrawalType: Int,
    @SerializedName("IsUseWithdrawalPWD")
    val IsUseWithdrawalPWD: Boolean,
    @SerializedName("WithdrawalPWD")
    val WithdrawalPWD: String,
    @SerializedName("CryptoCurrencyRate")
    val CryptoCurrencyRate: BigDecimal,
    @SerializedName("GasFee")
    val GasFee: BigDecimal,
    @SerializedName("CryptoCurrencyType")
    val cryptoCurrencyType: String,
    @SerializedName("CryptoCurrencyProtocol")
    val cryptoCurrencyProtocol: String,
    @SerializedName("CryptoCurrencyAddress")
    val cryptoCurrencyAddress: String,
)
