package net.ku.ku.data.api.request

import com.google.gson.annotations.SerializedName

//虛擬貨幣錢包存在狀態
data class VerifyCryptoCurrencyWalletExistReq(
    @SerializedName("CryptoCurrencyAddress")
    val cryptoCurrencyAddress: String,
)
