/*
 * Request body for a member's personal deposit or withdrawal setting; LimitType is 2 whenever the
 * caller omits it.
 */
package net.ku.ku.data.api.request

import com.google.gson.annotations.SerializedName

data class GetMemberPersonalSettingReq (
    @SerializedName("DepositWithdrawalType")
    val DepositWithdrawalType: Int,
    @SerializedName("LimitType")
    val LimitType: Int = 2
    ) {
}
