package net.ku.ku.data.api.request

import com.google.gson.annotations.SerializedName
import java.math.BigDecimal

/**
 * 退水錢包-申請提款
 */
data class CreateMemberWithdrawalLogRebateReq(
    // 會員Guid
    @SerializedName("Guid")
    var guid: String = "",

    // 提款金額
    @SerializedName("WithdrawalAmount")
    var withdrawalAmount: BigDecimal = BigDecimal.ZERO,

    @SerializedName("MarginAmount")
    var MarginAmount: BigDecimal = BigDecimal.ZERO,

    // 預設""
    @SerializedName("WithdrawalPWD")
    var WithdrawalPWD: String = "",
)
