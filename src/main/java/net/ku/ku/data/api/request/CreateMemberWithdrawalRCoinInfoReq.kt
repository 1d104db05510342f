/*
 * Gson request body whose JSON keys come from each @SerializedName annotation.
 */
package net.ku.ku.data.api.request

import com.google.gson.annotations.SerializedName

/**
 * IsDeposit is sent as an Int, not a Boolean.
 */
data class CreateMemberWithdrawalRCoinInfoReq(
    @SerializedName("AccountID")
    val accountID: String,
    @SerializedName("CryptoCurrencyAddress")
    val cryptoCurrencyAddress: String,
    @SerializedName("CaptchaCode")
    val captchaCode: String,
    @SerializedName("IsDeposit")
    val IsDeposit: Int
)
