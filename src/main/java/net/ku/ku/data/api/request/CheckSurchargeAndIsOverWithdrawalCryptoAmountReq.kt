package net.ku.ku.data.api.request

import com.google.gson.annotations.SerializedName

import java.math.BigDecimal

// 檢查此提幣金額是否會使 Cash 超過可提上限，並且取得手續費
data class CheckSurchargeAndIsOverWithdrawalCryptoAmountReq(
    @SerializedName("WithdrawalAmount") val withdrawalAmount: BigDecimal
)
