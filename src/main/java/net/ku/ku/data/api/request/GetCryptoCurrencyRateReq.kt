/*
 * Request body naming the crypto currency type whose rate is wanted; extends BaseReq.
 */
package net.ku.ku.data.api.request

import com.google.gson.annotations.SerializedName

data class GetCryptoCurrencyRateReq(
    @SerializedName("CryptoCurrencyType")
    val cryptoCurrencyType: String,
    ) : BaseReq()
