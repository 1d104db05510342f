/*
 * Describes a bonus response whose data is a BonusDataList record. Gson fills each field from the
 * JSON key named in its SerializedName, and fields missing from the JSON keep their defaults of
 * zero, false or an empty string.
 */
package net.ku.ku.data.api.response

import com.google.gson.annotations.SerializedName
import java.math.BigDecimal
import java.math.RoundingMode

class BonusResp : DataResp<BonusResp.BonusDataList>() {

    inner class BonusDataList : DataListResp<BonusDataList>() {
        @SerializedName("ChangeType")  //變化的類別
        var changeType = 0

        @SerializedName("isExpand")
        var isExpand = false

        @SerializedName("CreateTime")  //交易時間
        var createTime = ""

        @SerializedName("AccountID")  //會員帳號
        var accountID = ""

        @SerializedName("Balance_BeforeTransaction")  //原金額
        var balance_BeforeTransaction: BigDecimal = BigDecimal.ZERO

        @SerializedName("Balance_AfterTransaction")  //交易後金額
        var balance_AfterTransaction: BigDecimal = BigDecimal.ZERO

        @SerializedName("Balance_GapValue")  //交易差額，取值時四捨五入至小數兩位
        private var Balance_GapValue: BigDecimal = BigDecimal.ZERO
        var balance_GapValue: BigDecimal
            get() {
                // Rounds on every read rather than at parse time, so a stored 12.345 reads as
                // 12.35 and 12.344 reads as 12.34.
                return Balance_GapValue.setScale(2, RoundingMode.HALF_UP)
            }
            set(balance_GapValue) {
                // Stores the given value unrounded, and only the getter applies the two-place
                // scale.
                Balance_GapValue = balance_GapValue
            }

        @SerializedName("TransactionNo")  //交易序號
        var transactionNo = ""

        @SerializedName("SourceServiceID")  //來源遊戲
        var sourceServiceID = ""

        @SerializedName("TargetServiceID")  //交易的皮包
        var targetServiceID = ""

        @SerializedName("Note")  //交易備註
        var note = ""

        @SerializedName("Description")  //禮金說明
        var description = ""
    }
}
