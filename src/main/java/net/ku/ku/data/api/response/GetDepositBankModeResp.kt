/*
 * Holds two integer mode codes from JSON, one for bank deposits and one for other payments.
 */
package net.ku.ku.data.api.response

import com.google.gson.annotations.SerializedName

class GetDepositBankModeResp(
    @SerializedName("SelectMode")
    val SelectMode: Int,
    @SerializedName("OtherPaymentSelectMode")
    val otherPaymentSelectMode: Int
)
