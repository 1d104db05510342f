/*
 * Gson request body that sends an action type, the current crypto currency type and the displayed
 * rate.
 */
package net.ku.ku.data.api.request

import com.google.gson.annotations.SerializedName

import java.math.BigDecimal

/**
 * The rate is a BigDecimal, so it holds an exact decimal value rather than a binary floating-point
 * one.
 */
data class CheckCryptoCurrencyRateReq(
    //操作項目
    @SerializedName("ActionType")
    val ActionType: Int,
    //目前加密貨幣類別
    @SerializedName("CryptoCurrencyType")
    val cryptoCurrencyType: String,
    //顯示加密貨幣匯率
    @SerializedName("CryptoCurrencyRate")
    val CryptoCurrencyRate: BigDecimal
)
