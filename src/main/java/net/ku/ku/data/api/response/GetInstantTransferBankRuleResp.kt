package net.ku.ku.data.api.response

import com.google.gson.annotations.SerializedName

/**
 * Gson builds this by reflection and skips Kotlin null checks, so a non-null String field can
 * still hold null if the JSON omits it. The misspelled "Lenght" keys must match the server's JSON
 * names exactly.
 */
class GetInstantTransferBankRuleResp(
    @SerializedName("BankCodeID") val BankCodeID: String,
    @SerializedName("BankName") val BankName: String,
    @SerializedName("AccountMinLenght") val AccountMinLenght: Int,
    @SerializedName("AccountMaxLenght") val AccountMaxLenght: Int,
    @SerializedName("AccountRegularExpression") val AccountRegularExpression: String,
    @SerializedName("AccountSendRegularExpression") val AccountSendRegularExpression: String?,
    @SerializedName("SpecialMinLenght") val SpecialMinLenght: Int,
    @SerializedName("SpecialMaxLenght") val SpecialMaxLenght: Int,
    @SerializedName("SpecialRegularExpression") val SpecialRegularExpression: String,
    @SerializedName("SpecialSendRegularExpression") val SpecialSendRegularExpression: String?
)
