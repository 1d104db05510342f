/*
 * Wraps one deposit type, carried under the DepositType key.
 */
package net.ku.ku.data.api.response

import com.google.gson.annotations.SerializedName

data class CheckQRCodeOrderReq(
    @SerializedName("DepositType")
    val depositType: Int
)
