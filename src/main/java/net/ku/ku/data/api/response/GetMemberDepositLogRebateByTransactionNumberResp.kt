package net.ku.ku.data.api.response

import com.google.gson.annotations.SerializedName
import java.math.BigDecimal

/** 單筆 */
data class GetMemberDepositLogRebateByTransactionNumberResp(
    @SerializedName("IsDelete") val IsDelete: Boolean = false,
    @SerializedName("AccountID") val accountID: String = "",
    @SerializedName("LevelType") val LevelType: String = "", // 審核保底層級
    @SerializedName("CreateTime") val CreateTime: String = "",
    @SerializedName("DealType")
    var dealType: Int = 0, // 會員訂單狀態
    @SerializedName("PayerAccountName") val PayerAccountName: String = "", // 付款帳號名字
    @SerializedName("DepositAmount") val DepositAmount: BigDecimal = BigDecimal.ZERO,
    @SerializedName("FailReason") val FailReason: Int = 0, // 訂單失敗原因
    @SerializedName("IsOverTime") val IsOverTime: Boolean = false,
    @SerializedName("IsRevert") val IsRevert: Boolean = false, // 是否退回申請
    @SerializedName("MatchTime") val MatchTime: String = "", // 銀行帳號比對失敗時間
    @SerializedName("RWTransactionNumber") val RWTransactionNumber: String = "",
    @SerializedName("TransactionNumber") val transactionNumber: String = "", //APP返點訂單號
    @SerializedName("TransferTime") val TransferTime: String = "", // 匯款時間
    @SerializedName("PayNumber") val payNumber: String = "",
    @SerializedName("PayeeBankCodeID") val payeeBankCodeID: String = "",
    @SerializedName("PayeeAccountName") val payeeAccountName: String = "",
    @SerializedName("PayeeAccountNo") val payeeAccountNo: String = "",
    @SerializedName("RemainSeconds") val remainSeconds: Int = 0, // 訂單到期時間(單位 秒)
    @SerializedName("DepositGUID") val DepositGUID: Int = 0, // 入款單號
)
