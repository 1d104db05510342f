/*
 * Gson request body for saving a member's crypto withdrawal details, each property sent under its
 * capitalized @SerializedName key.
 */
package net.ku.ku.data.api.request

import com.google.gson.annotations.SerializedName

/**
 * Every field is non-null with no default, so all must be supplied; IsDeposit is sent as an Int.
 */
data class CreateMemberWithdrawalCryptoInfoReq(
        @SerializedName("AccountID")
        val accountID: String,
        @SerializedName("CryptoCurrencyType")
        val cryptoCurrencyType: String,
        @SerializedName("CryptoCurrencyProtocol")
        val cryptoCurrencyProtocol: String,
        @SerializedName("CryptoCurrencyAddress")
        val cryptoCurrencyAddress: String,
        @SerializedName("CaptchaCode")
        val captchaCode: String,
        @SerializedName("IsDeposit")
        val IsDeposit: Int
)
