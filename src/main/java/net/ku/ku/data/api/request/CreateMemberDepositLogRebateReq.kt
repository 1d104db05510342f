package net.ku.ku.data.api.request

import com.google.gson.annotations.SerializedName

import java.math.BigDecimal

// 入金返水申请
data class CreateMemberDepositLogRebateReq(
    @SerializedName("DepositAmount")
    var DepositAmount: BigDecimal = BigDecimal.ZERO,

    )
