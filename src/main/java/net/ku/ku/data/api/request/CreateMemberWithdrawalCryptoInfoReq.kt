package net.ku.ku.data.api.request

import com.google.gson.annotations.SerializedName

/**
 * No field has a default or is nullable, so every value must be supplied. IsDeposit is sent as a
 * JSON number, not a boolean.
 */
data class CreateMemberWithdrawalCryptoInfoReq(
        @SerializedName("AccountID")
        val AccountID: String,
        @SerializedName("CryptoCurrencyType")
        val CryptoCurrencyType: String,
        @SerializedName("CryptoCurrencyProtocol")
        val CryptoCurrencyProtocol: String,
        @SerializedName("CryptoCurrencyAddress")
        val CryptoCurrencyAddress: String,
        @SerializedName("CaptchaCode")
        val CaptchaCode: String,
        @SerializedName("IsDeposit")
        val IsDeposit: Int
)
