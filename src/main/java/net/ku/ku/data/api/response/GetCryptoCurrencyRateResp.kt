/*
 * Wraps a single crypto currency rate read from JSON, which stays zero when the key is absent.
 */
package net.ku.ku.data.api.response

import com.google.gson.annotations.SerializedName
import java.math.BigDecimal
import java.math.BigDecimal.ZERO

data class GetCryptoCurrencyRateResp(
    @SerializedName(value = "CryptoCurrencyRate") val cryptoCurrencyRate: BigDecimal = ZERO
)
