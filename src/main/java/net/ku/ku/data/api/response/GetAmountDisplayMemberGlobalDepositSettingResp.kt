/*
 * Pairs an integer deposit type with an integer amount display setting, both read from JSON.
 */
package net.ku.ku.data.api.response

import com.google.gson.annotations.SerializedName

data class GetAmountDisplayMemberGlobalDepositSettingResp(
    @SerializedName("DepositType") val DepositType: Int,
    @SerializedName(value = "AmountDisplay") val AmountDisplay: Int
)
