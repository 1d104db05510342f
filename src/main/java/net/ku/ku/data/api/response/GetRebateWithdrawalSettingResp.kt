package net.ku.ku.data.api.response

import com.google.gson.annotations.SerializedName
import java.math.BigDecimal

data class GetRebateWithdrawalSettingResp(
    @SerializedName("PollingTime")
    val PollingTime: Int = 0,
    @SerializedName("EnableBonus")
    val EnableBonus: Boolean = false,
    @SerializedName("LevelTypeEnableBonus")
    val LevelTypeEnableBonus: Boolean = false,
    @SerializedName("BonusRatio")
    val BonusRatio: java.math.BigDecimal = BigDecimal.ZERO,
    @SerializedName("BonusLimit")
    val BonusLimit: java.math.BigDecimal = BigDecimal.ZERO,
    @SerializedName("EnableLevelType")
    val EnableLevelType: String = "",
    @SerializedName("MatchingExpireTime")
    val MatchingExpireTime: Int = 0,
    @SerializedName("MatchedExpireTime")
    val MatchedExpireTime: Int = 0,
    @SerializedName("BonusExpireTime")
    val BonusExpireTime: Int = 0,
    @SerializedName("OvertimeLimitCount")
    val OvertimeLimitCount: Int = 0,
    @SerializedName("MatchingAmountLimitCount")
    val MatchingAmountLimitCount: Int = 0,
    @SerializedName("MarginAmount")
    val MarginAmount: java.math.BigDecimal = BigDecimal.ZERO,
    @SerializedName("MarginAmountType")
    val MarginAmountType: Int = 0,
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
