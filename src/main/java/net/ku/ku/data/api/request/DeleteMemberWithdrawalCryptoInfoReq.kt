/*
 * Request body carrying the Guid of a member's crypto withdrawal entry to delete.
 */
package net.ku.ku.data.api.request

import com.google.gson.annotations.SerializedName

data class DeleteMemberWithdrawalCryptoInfoReq(
    @SerializedName("Guid")
    val guid : String
)
