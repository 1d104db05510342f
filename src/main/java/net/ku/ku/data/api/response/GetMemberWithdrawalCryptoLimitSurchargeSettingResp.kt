package net.ku.ku.data.api.response

import com.google.gson.annotations.SerializedName
import java.math.BigDecimal

/**
 * Every parameter has a default, so Kotlin generates a no-arg constructor that Gson uses, and
 * fields missing from the JSON keep these values (1 for both type fields, zero elsewhere). An
 * explicit JSON null still overwrites them, despite the non-null types.
 */
data class GetMemberWithdrawalCryptoLimitSurchargeSettingResp(

        @SerializedName("SurchargeMode")
        val SurchargeMode: Int = 0,

        @SerializedName("LevelType")
        val LevelType: Int = 1,

        @SerializedName("WithdrawalLimit")
        val WithdrawalLimit: Int = 0,

        @SerializedName("WithdrawalLimitType")
        val WithdrawalLimitType : Int = 1,

        @SerializedName("WithdrawalLimitTypeName")
        val WithdrawalLimitTypeName:String = "",

        @SerializedName("WithdrawalLimitSurcharge")
        val WithdrawalLimitSurcharge: BigDecimal = BigDecimal.ZERO,

        @SerializedName("WithdrawalSurchargePercent")
        val WithdrawalSurchargePercent: BigDecimal = BigDecimal.ZERO,

        @SerializedName("WithdrawalSurchargeLowLimit")
        val WithdrawalSurchargeLowLimit: BigDecimal = BigDecimal.ZERO,

        @SerializedName("WithdrawalSurchargeHighLimit")
        val WithdrawalSurchargeHighLimit: BigDecimal = BigDecimal.ZERO,

        @SerializedName("WithdrawalReachLimitAmount")
        val WithdrawalReachLimitAmount: Int = 0
        )
