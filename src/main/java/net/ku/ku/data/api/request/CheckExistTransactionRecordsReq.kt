/*
 * Gson request body with two integer deposit type codes; like BonusReq, it extends BaseReq.
 */
package net.ku.ku.data.api.request

import com.google.gson.annotations.SerializedName

data class CheckExistTransactionRecordsReq(
    @SerializedName("DepositType")
    val DepositType: Int,
    @SerializedName("OtherPaymentDepositType")
    val OtherPaymentDepositType: Int
): BaseReq()
