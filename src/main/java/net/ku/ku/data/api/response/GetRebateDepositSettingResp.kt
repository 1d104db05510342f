/*
 * Carries the rebate-on-deposit configuration that Gson maps from a JSON response: bonus switches,
 * ratio and cap, matching and bonus expiry times, attempt limits and deposit-report thresholds.
 * Every constructor parameter has a default, so Kotlin also generates a no-argument constructor
 * that Gson can use, and any key absent from the response keeps its default of zero, false, an
 * empty string or BigDecimal.ZERO. Property names mix upper and lower first letters, but each
 * @SerializedName fixes the JSON key, so renaming a property does not change parsing.
 */
package net.ku.ku.data.api.response

import com.google.gson.annotations.SerializedName

import java.math.BigDecimal

/**
 * The generated equals compares all seventeen properties, and bonusRatio and bonusLimit use
 * BigDecimal.equals, which also compares scale, so a ratio of 0.5 and one of 0.50 make the two
 * settings unequal.
 */
data class GetRebateDepositSettingResp(
    /**
     * 輪詢時間
     */
    @SerializedName("PollingTime")
    val pollingTime: Int = 0,

    /**
     * 紅利總開關
     */
    @SerializedName("EnableBonus")
    val EnableBonus: Boolean = false,

    /**
     * 分層(級別)紅利開關
     */
    @SerializedName("LevelTypeEnableBonus")
    val levelTypeEnableBonus: Boolean = false,

    /**
     * 紅利比率
     */
    @SerializedName("BonusRatio")
    val bonusRatio: BigDecimal = BigDecimal.ZERO,

    /**
     * 紅利上限
     */
    @SerializedName("BonusLimit")
    val bonusLimit: BigDecimal = BigDecimal.ZERO,

    /**
     * 分层类型
     */
    @SerializedName("EnableLevelType")
    val EnableLevelType: String = "",

    /**
     * 綁定中過期時間
     */
    @SerializedName("MatchingExpireTime")
    val MatchingExpireTime: Int = 0,

    /**
     * 已綁定過期時間
     */
    @SerializedName("MatchedExpireTime")
    val matchedExpireTime: Int = 0,

    /**
     * 紅利過期時間
     */
    @SerializedName("BonusExpireTime")
    val bonusExpireTime: Int = 0,

    /**
     * 超時限制次數
     */
    @SerializedName("OvertimeLimitCount")
    val OvertimeLimitCount: Int = 0,

    /**
     * 綁定金額限制次數
     */
    @SerializedName("MatchingAmountLimitCount")
    val MatchingAmountLimitCount: Int = 0,

    /**
     * 是否開啟綁定金額限制次數
     */
    @SerializedName("EnableMatchingAmountLimitCount")
    val EnableMatchingAmountLimitCount: Boolean = false,

    /**
     * 真實姓名不符時自動停用
     */
    @SerializedName("RealNameNotMatchAutoDisable")
    val RealNameNotMatchAutoDisable: Boolean = false,

    /**
     * 入款達標報表開關
     */
    @SerializedName("EnableReachedSetting")
    val EnableReachedSetting: Boolean = false,

    /**
     * 入款達標報表類型
     */
    @SerializedName("ReachedDepositType")
    val ReachedDepositType: String = "",

    /**
     * 入款達標報表最低累積存款金額
     */
    @SerializedName("ReachedDepositLowLimit")
    val ReachedDepositLowLimit: Int = 0,

    /**
     * 入款達標報表最低累積提款金額
     */
    @SerializedName("ReachedWithdrawalLowLimit")
    val ReachedWithdrawalLowLimit: Int = 0
)
