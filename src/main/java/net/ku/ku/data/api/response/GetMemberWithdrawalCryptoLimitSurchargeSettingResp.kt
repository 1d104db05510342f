/*
 * Holds one member's crypto withdrawal limit and surcharge setting as read from JSON by Gson, with
 * each property bound to its JSON key through SerializedName.
 */
package net.ku.ku.data.api.response

import com.google.gson.annotations.SerializedName
import java.math.BigDecimal

/**
 * Every parameter has a default, so Kotlin also emits a no-argument constructor that Gson can
 * call. A key missing from the JSON then keeps its default: 1 for LevelType and
 * WithdrawalLimitType, 0 for the other integers, and BigDecimal.ZERO for the amounts.
 */
data class GetMemberWithdrawalCryptoLimitSurchargeSettingResp(

        @SerializedName("SurchargeMode")
        val surchargeMode: Int = 0,

        @SerializedName("LevelType")
        val LevelType: Int = 1,

        @SerializedName("WithdrawalLimit")
        val withdrawalLimit: Int = 0,

        @SerializedName("WithdrawalLimitType")
        val withdrawalLimitType : Int = 1,

        @SerializedName("WithdrawalLimitTypeName")
        val withdrawalLimitTypeName:String = "",

        @SerializedName("WithdrawalLimitSurcharge")
        val withdrawalLimitSurcharge: BigDecimal = BigDecimal.ZERO,

        @SerializedName("WithdrawalSurchargePercent")
        val withdrawalSurchargePercent: BigDecimal = BigDecimal.ZERO,

        @SerializedName("WithdrawalSurchargeLowLimit")
        val withdrawalSurchargeLowLimit: BigDecimal = BigDecimal.ZERO,

        @SerializedName("WithdrawalSurchargeHighLimit")
        val withdrawalSurchargeHighLimit: BigDecimal = BigDecimal.ZERO,

        @SerializedName("WithdrawalReachLimitAmount")
        val withdrawalReachLimitAmount: Int = 0
        )
