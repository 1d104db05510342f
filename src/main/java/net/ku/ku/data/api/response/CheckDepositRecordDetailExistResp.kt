/*
 * Tells whether a deposit record detail exists, with a count in CNT; each defaults to false or 0.
 */
package net.ku.ku.data.api.response

import com.google.gson.annotations.SerializedName

data class CheckDepositRecordDetailExistResp(
    @SerializedName("DetailExist")
    val detailExist: Boolean = false,
    @SerializedName("CNT")
    val CNT: Int = 0
)
