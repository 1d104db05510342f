/*
 * Carries the matched amount from an API response, which defaults to zero when absent.
 */
package net.ku.ku.data.api.response

import com.google.gson.annotations.SerializedName

import java.math.BigDecimal

data class MatchAccountResp(
    @SerializedName("MatchAmount")
    var matchAmount: BigDecimal = BigDecimal.ZERO,
)
