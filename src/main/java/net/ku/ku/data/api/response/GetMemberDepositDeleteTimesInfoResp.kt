package net.ku.ku.data.api.response

import com.google.gson.annotations.SerializedName

/**
 * 存款取消次數資訊
 */
class GetMemberDepositDeleteTimesInfoResp(
    @SerializedName("CanDelete")
    val canDelete: Boolean,
    //取消次數時間計算(累加時間)
    @SerializedName("CycleValue")
    val cycleValue: Int,
    //取消次數計算(累計第幾次)
    @SerializedName("CancelCNT")
    val cancelCNT: Int
)
