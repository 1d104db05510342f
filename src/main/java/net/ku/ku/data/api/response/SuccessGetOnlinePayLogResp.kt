package net.ku.ku.data.api.response

import com.google.gson.annotations.SerializedName

/**
 * Fields lack defaults, so Gson may leave absent keys null despite non-null types; Amount arrives
 * as text, not a number.
 */
class SuccessGetOnlinePayLogResp(
    @SerializedName("PayNumber")
    val PayNumber: String,

    @SerializedName("TransactionNumber")
    val TransactionNumber: String,

    @SerializedName("Amount")
    val Amount: String,

    @SerializedName("BankAccount")
    val BankAccount: String,

    @SerializedName("BankName")
    val BankName: String,

    @SerializedName("BankBranchName")
    val BankBranchName: String,

    @SerializedName("AccountName")
    val AccountName: String,

    @SerializedName("ExpiredTime")
    val ExpiredTime: Double,

    @SerializedName("TimeLimit")
    val TimeLimit: Float
)
