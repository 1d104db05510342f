/*
 * Gson response model for an online payment order, carrying its pay number, status, bank login
 * fields, selectable account and phone lists, OTP data, timing and captcha content. The nested
 * account and phone entries each hold an isSelected flag, and the two derived getters scan those
 * lists and return the number of the first flagged entry, or an empty string when none is flagged.
 */
package net.ku.ku.data.api.response

import com.google.gson.annotations.SerializedName
import java.math.BigDecimal

data class OrderResp(
    @SerializedName("PayNumber")
    var payNumber: String = "",

    @SerializedName("BankCodeID")
    var bankCodeID: String? = null,

    @SerializedName("Status")
    var status: Int = 0,

    @SerializedName("LoginAccountID")
    val loginAccountID: String? = null,

    @SerializedName("LoginSecretCode")
    val loginSecretCode: String? = null,

    @SerializedName("SelectedAccountNumber")
    val selectedAccountNumber: String? = null,

    @SerializedName("AccountNumberList")
    var accountNumberList: Array<UserAccountNumber> = emptyArray(),

    @SerializedName("SelectedPhoneNumber")
    val selectedPhoneNumber: String? = null,

    @SerializedName("PhoneNumberList")
    val phoneNumberList: Array<UserPhoneNumber> = emptyArray(),

    @SerializedName("OTP")
    val OTP: String? = null,

    @SerializedName("SelectedOTP")
    val selectedOTP: Int = 0,

    @SerializedName("OTPReferenceNumber")
    var OTPReferenceNumber: String? = null,

    @SerializedName("CreateTime")
    var createTime: String? = null,

    @SerializedName("LimitedTime")
    var limitedTime: Int = 0,

    @SerializedName("Message")
    var message: String? = null,

    @SerializedName("OTPQRCode")
    var OTPQRCode: String? = null,

    @SerializedName("CaptchaText")
    val captchaText: String? = null,

    @SerializedName("CaptchaImg")
    var captchaImg: String? = null
){

    /**
     * isSelected has no SerializedName, so Gson can only fill it from a JSON key spelled exactly
     * like the Kotlin field; otherwise it keeps its default.
     */
    data class UserAccountNumber(
        @SerializedName("AccountNumber")
        var accountNumber: String,

        @SerializedName("BalanceAmount")
        var balanceAmount: BigDecimal,

        var isSelected: Boolean = false

    )

    data class UserPhoneNumber(
        @SerializedName("PhoneNumber")
        var phoneNumber: String,

        var isSelected: Boolean = false

    )

    /**
     * Returns the first selected account number: with entries A (unselected) and B (selected) it
     * yields B's number, and with no selection or an empty list it yields an empty string.
     */
    val selectedAccNo: String get() {
        // Gson may leave the list null despite its declared type
        accountNumberList?.forEach { data ->
            if (data.isSelected) {
                return data.accountNumber
            }
        }

        return ""
    }

    /**
     * Same first-match scan as selectedAccNo, over the phone list, with the same empty-string
     * fallback.
     */
    val selectedPhoneNo: String get() {
        phoneNumberList?.forEach { data ->
            if (data.isSelected) {
                return data.phoneNumber
            }
        }

        return ""
    }

}
