/*
 * Holds the member withdrawal limit and surcharge settings that Gson maps from the JSON keys named
 * in each annotation. Each field falls back to its declared default. Several getters give
 * whole-number copies of the BigDecimal amounts for display.
 */
package net.ku.ku.data.api.response

import com.google.gson.annotations.SerializedName
import java.math.BigDecimal
import java.math.RoundingMode

// 會員出款限制/手續費收費設定API
data class GetMemberWithdrawalLimitSurchargeSettingResp(
    @SerializedName("WithdrawalLimitType")
    val withdrawalLimitType: Int = WEEK,

    @SerializedName("WithdrawalLimitTypeName")
    val withdrawalLimitTypeName: String = "",

    @SerializedName("WithdrawalLimit")
    val withdrawalLimit: Int = 0,

    @SerializedName("WithdrawalLimitSurcharge")
    val withdrawalLimitSurcharge: BigDecimal = BigDecimal.ZERO,

    // 收費方式
    @SerializedName("SurchargeMode")
    val surchargeMode: Int = 0,

    // 手續費率
    @SerializedName("WithdrawalSurchargePercent")
    val withdrawalSurchargePercent: BigDecimal = BigDecimal.ZERO,

    // 提款金額起
    @SerializedName("WithdrawalSurchargeLowLimit")
    val withdrawalSurchargeLowLimit: BigDecimal = BigDecimal.ZERO,

    // 提款金額迄
    @SerializedName("WithdrawalSurchargeHighLimit")
    val withdrawalSurchargeHighLimit: BigDecimal = BigDecimal.ZERO,

    // 手續費上限
    @SerializedName("WithdrawalLimitSurcharge_4")
    val withdrawalLimitSurcharge_4: BigDecimal = BigDecimal.ZERO,

    // 超出上限提款限制最小(起) 默認0
    @SerializedName("WithdrawalReachLimitAmount")
    val withdrawalReachLimitAmount: BigDecimal = BigDecimal.ZERO,

    @SerializedName("Visible")
    val visible: String = ""
) {
    /**
     * Uses setScale(0, RoundingMode.DOWN), which truncates toward zero rather than rounding, so
     * 12.9 becomes 12 and -12.9 becomes -12. It is recomputed on each read and leaves the stored
     * value unchanged.
     */
    val withdrawalLimitSurchargeSd: BigDecimal
        get() = withdrawalLimitSurcharge.setScale(0, RoundingMode.DOWN)

    /**
     * Truncating the rate drops its fractional part, so a rate of 1.5 reads as 1.
     */
    val withdrawalSurchargePercentSd: BigDecimal
        get() = withdrawalSurchargePercent.setScale(0, RoundingMode.DOWN)

    val withdrawalSurchargeLowLimitSd: BigDecimal
        get() = withdrawalSurchargeLowLimit.setScale(0, RoundingMode.DOWN)

    val withdrawalSurchargeHighLimitSd: BigDecimal
        get() = withdrawalSurchargeHighLimit.setScale(0, RoundingMode.DOWN)

    /**
     * The same truncation applied to withdrawalReachLimitAmount.
     */
    val withdrawalReachLimitAmountSu: BigDecimal
        get() = withdrawalReachLimitAmount.setScale(0, RoundingMode.DOWN)

    /**
     * These are the codes compared against withdrawalLimitType; WEEK is its default.
     */
    companion object {
        const val WEEK = 1

        const val DAY = 2

        const val HOUR = 3
    }
}
