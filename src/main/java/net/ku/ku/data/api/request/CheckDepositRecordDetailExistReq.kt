/*
 * Gson request body holding a merchant order number and a paying bank code, each defaulting to an
 * empty string.
 */
package net.ku.ku.data.api.request

import com.google.gson.annotations.SerializedName

data class CheckDepositRecordDetailExistReq(
    /**
     * 商店訂單編號
     */
    @SerializedName("MerchantTN")
    var MerchantTN: String = "",
    /**
     * 支付銀行代號
     */
    @SerializedName("PaywayID")
    var PaywayID: String = ""
)
