/*
 * Models a withdrawal-limit settings response decoded by Gson from the JSON keys named in
 * SerializedName, including per-protocol USDT limits and a list of matched amounts. The Sd getters
 * give whole-number views of the stored amounts without altering them, so the raw decimals stay
 * available.
 */
package net.ku.ku.data.api.response

import com.google.gson.annotations.SerializedName
import java.math.BigDecimal
import java.math.RoundingMode

data class GetMemberGlobalWithdrawalLevelSettingRespKt(
    @SerializedName("DateType") val dateType: Int,
    @SerializedName("DayCount") val dayCount: Int,
    @SerializedName("Daylimit") val dayLimit: BigDecimal = BigDecimal.ZERO,
    @SerializedName("HighlimitAmount") val highLimitAmount: BigDecimal = BigDecimal.ZERO,
    @SerializedName("LowlimitAmount") val lowLimitAmount: BigDecimal = BigDecimal.ZERO,
    @SerializedName("USDTProtocolLimitSetting") val usdtProtocolLimitSetting: List<USDTProtocolLimitSetting>?,
    @SerializedName("WeekCount") val weekCount: Int = 0,
    @SerializedName("Weeklimit") val weekLimit: BigDecimal = BigDecimal.ZERO,
    @SerializedName("WithdrawalType") val withdrawalType: Int,
    @SerializedName("DateLimit") val dateLimit: BigDecimal = BigDecimal.ZERO,
    @SerializedName("DateCount") val dateCount: Int = 0,
    @SerializedName("IsShowDateLimit") val isShowDateLimit: Boolean,
    @SerializedName("DateLimitStart") val dateLimitStart: String,
    @SerializedName("DateLimitEnd") val dateLimitEnd: String,
    @SerializedName("MatchAmountList") val matchAmountList: List<MatchAccountResp> = arrayListOf()
) {
    /**
     * One entry per crypto protocol string, with its own low and high limits separate from the
     * top-level amounts.
     */
    data class USDTProtocolLimitSetting(
        @SerializedName("CryptoCurrencyProtocol") val cryptoCurrencyProtocol: String,
        @SerializedName("HighlimitAmount") val highLimitAmount: BigDecimal,
        @SerializedName("LowlimitAmount") val lowLimitAmount: BigDecimal
    )

    /**
     * Truncates toward zero to scale 0 on every read: 1999.99 gives 1999 and -2.5 gives -2.
     */
    val dayLimitSd: BigDecimal get() {
        return dayLimit.setScale(0, RoundingMode.DOWN)
    }

    val dateLimitSd: BigDecimal get() {
        return dateLimit.setScale(0, RoundingMode.DOWN)
    }

    val weekLimitSd: BigDecimal get() {
        return weekLimit.setScale(0, RoundingMode.DOWN)
    }

    /**
     * Truncating the low bound means 100.50 reads as 100, so a shown minimum can sit below the
     * stored one.
     */
    val lowLimitAmountSd: BigDecimal get() {
        return lowLimitAmount.setScale(0, RoundingMode.DOWN)
    }

    val highLimitAmountSd: BigDecimal get() {
        return highLimitAmount.setScale(0, RoundingMode.DOWN)
    }
}
