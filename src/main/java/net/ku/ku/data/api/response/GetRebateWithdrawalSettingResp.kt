/*
 * Carries the rebate-withdrawal settings response that Gson fills from JSON, each property bound
 * to its key by @SerializedName. Because every constructor parameter has a default, Kotlin also
 * generates a no-argument constructor, so any key absent from the payload keeps its default.
 */
package net.ku.ku.data.api.response

import com.google.gson.annotations.SerializedName
import java.math.BigDecimal

/**
 * The JSON key comes from each annotation, not from the property name, so property casing can
 * change without affecting parsing. Money-like values such as ratio, limit and margin use
 * BigDecimal to keep exact decimals and default to zero. Other numbers default to 0, strings to
 * empty and flags to false.
 */
data class GetRebateWithdrawalSettingResp(
    @SerializedName("PollingTime")
    val pollingTime: Int = 0,
    @SerializedName("EnableBonus")
    val EnableBonus: Boolean = false,
    @SerializedName("LevelTypeEnableBonus")
    val levelTypeEnableBonus: Boolean = false,
    @SerializedName("BonusRatio")
    val bonusRatio: java.math.BigDecimal = BigDecimal.ZERO,
    @SerializedName("BonusLimit")
    val bonusLimit: java.math.BigDecimal = BigDecimal.ZERO,
    @SerializedName("EnableLevelType")
    val EnableLevelType: String = "",
    @SerializedName("MatchingExpireTime")
    val MatchingExpireTime: Int = 0,
    @SerializedName("MatchedExpireTime")
    val matchedExpireTime: Int = 0,
    @SerializedName("BonusExpireTime")
    val bonusExpireTime: Int = 0,
    @SerializedName("OvertimeLimitCount")
    val OvertimeLimitCount: Int = 0,
    @SerializedName("MatchingAmountLimitCount")
    val MatchingAmountLimitCount: Int = 0,
    @SerializedName("MarginAmount")
    val marginAmount: java.math.BigDecimal = BigDecimal.ZERO,
    @SerializedName("MarginAmountType")
    val marginAmountType: Int = 0,
    @SerializedName("EnableMatchingAmountLimitCount")
    val EnableMatchingAmountLimitCount: Boolean = false,
    @SerializedName("EnableReachedSetting")
    val EnableReachedSetting: Boolean = false,
    @SerializedName("ReachedDepositType")
    val ReachedDepositType: String = "",
    @SerializedName("ReachedDepositLowLimit")
    val ReachedDepositLowLimit: Int = 0,
    @SerializedName("ReachedWithdrawalLowLimit")
    val ReachedWithdrawalLowLimit: Int = 0,
    @SerializedName("MatchingDeleteLimitCount")
    val MatchingDeleteLimitCount: Int = 0,
    @SerializedName("MatchingDeleteCycleType")
    val MatchingDeleteCycleType: Int = 0
)
