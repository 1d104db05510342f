/*
 * Holds one withdrawal record fetched by transaction number. Gson fills each property from the
 * JSON key given in its @SerializedName. LevelType is the only var, so it is the only field
 * callers can change after parsing; every other field is fixed once the object is built.
 */
package net.ku.ku.data.api.response

import com.google.gson.annotations.SerializedName
import java.math.BigDecimal

/**
 * Every parameter has a default, so Kotlin also emits a no-argument constructor. Keys missing from
 * the JSON keep these defaults: withdrawalAmount stays BigDecimal.ZERO and remainSeconds stays 0.
 */
data class GetMemberWithdrawalLogRebateByTransactionNumberResp(
    @SerializedName("IsDelete")
    val IsDelete: Boolean = false,

    @SerializedName("AccountID")
    val accountID: String = "",

    @SerializedName("AuditTime")
    val AuditTime: String = "",

    @SerializedName("CheckTime")
    val CheckTime: String = "",

    @SerializedName("CreateTime")
    val CreateTime: String = "",

    //取款账号等级描述
    @SerializedName("LevelType")
    var LevelType: String = "",

    @SerializedName("DealType")
    val dealType: Int = 0,

    //成功/失败明细(取款失败原因)
    @SerializedName("FailReason")
    val FailReason: Int = 0,

    //是否已超过页面倒数时间
    @SerializedName("IsOverTime")
    val IsOverTime: Boolean = false,

    @SerializedName("MatchTime")
    val MatchTime: String = "",

    //交易编号
    @SerializedName("RDTransactionNumber")
    val RDTransactionNumber: String = "",

    //交易编号
    @SerializedName("TransactionNumber")
    val transactionNumber: String = "",

    //取款金额
    @SerializedName("WithdrawalAmount")
    val withdrawalAmount: BigDecimal = BigDecimal.ZERO,

    //剩余秒数
    @SerializedName("RemainSeconds")
    val remainSeconds: Int = 0
)
