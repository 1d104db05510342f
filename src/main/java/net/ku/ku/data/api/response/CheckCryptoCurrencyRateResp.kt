/*
 * Carries a crypto rate check result: a match flag and the rate as a BigDecimal.
 */
package net.ku.ku.data.api.response

import com.google.gson.annotations.SerializedName
import java.math.BigDecimal

data class CheckCryptoCurrencyRateResp(
    @SerializedName("IsMatch")
    val isMatch: Boolean,
    @SerializedName("CryptoCurrencyRate")
    val cryptoCurrencyRate: BigDecimal
)
