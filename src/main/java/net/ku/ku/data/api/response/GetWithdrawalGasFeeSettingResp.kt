/*
 * Holds withdrawal gas-fee settings read by Gson: one enable flag plus a BigDecimal fee for each
 * of four chain types.
 */
package net.ku.ku.data.api.response

import com.google.gson.annotations.SerializedName

import java.math.BigDecimal

/**
 * Every parameter has a default, so Kotlin emits a no-arg constructor and keys missing from the
 * JSON stay false or zero.
 */
data class GetWithdrawalGasFeeSettingResp(
    @SerializedName("GasFeeEnable")
    val gasFeeEnable: Boolean = false,
    @SerializedName("ERC20GasFee")
    val ERC20GasFee: BigDecimal = BigDecimal.ZERO,
    @SerializedName("TRC20GasFee")
    val TRC20GasFee: BigDecimal = BigDecimal.ZERO,
    @SerializedName("OMNIGasFee")
    val OMNIGasFee: BigDecimal = BigDecimal.ZERO,
    @SerializedName("RCoinGasFee")
    val RCoinGasFee: BigDecimal = BigDecimal.ZERO
)
