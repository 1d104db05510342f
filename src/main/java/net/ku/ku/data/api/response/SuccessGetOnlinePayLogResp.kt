/*
 * Gson response model for a successful online payment log entry, giving the pay and transaction
 * numbers, the amount as a string, the bank account details, and an expiry time and time limit as
 * numbers.
 */
package net.ku.ku.data.api.response

import com.google.gson.annotations.SerializedName

class SuccessGetOnlinePayLogResp(
    @SerializedName("PayNumber")
    val payNumber: String,

    @SerializedName("TransactionNumber")
    val transactionNumber: String,

    @SerializedName("Amount")
    val amount: String,

    @SerializedName("BankAccount")
    val bankAccount: String,

    @SerializedName("BankName")
    val bankName: String,

    @SerializedName("BankBranchName")
    val bankBranchName: String,

    @SerializedName("AccountName")
    val accountName: String,

    @SerializedName("ExpiredTime")
    val expiredTime: Double,

    @SerializedName("TimeLimit")
    val timeLimit: Float
)
