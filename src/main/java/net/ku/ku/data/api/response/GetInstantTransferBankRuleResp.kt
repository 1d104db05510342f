/*
 * Describes one bank's instant-transfer input rules, which Gson fills from the JSON keys named in
 * each SerializedName: minimum and maximum lengths plus regular expressions for the account field
 * and the special field.
 */
package net.ku.ku.data.api.response

import com.google.gson.annotations.SerializedName

/**
 * Only the two send expressions are nullable; every other field is typed non-null.
 */
class GetInstantTransferBankRuleResp(
    @SerializedName("BankCodeID") val bankCodeID: String,
    @SerializedName("BankName") val bankName: String,
    @SerializedName("AccountMinLenght") val accountMinLenght: Int,
    @SerializedName("AccountMaxLenght") val accountMaxLenght: Int,
    @SerializedName("AccountRegularExpression") val accountRegularExpression: String,
    @SerializedName("AccountSendRegularExpression") val accountSendRegularExpression: String?,
    @SerializedName("SpecialMinLenght") val specialMinLenght: Int,
    @SerializedName("SpecialMaxLenght") val specialMaxLenght: Int,
    @SerializedName("SpecialRegularExpression") val specialRegularExpression: String,
    @SerializedName("SpecialSendRegularExpression") val specialSendRegularExpression: String?
)
