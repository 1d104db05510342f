/*
 * Parcelable request body holding the TransactionNumber for a deposit rebate log lookup, so it can
 * be passed in a Bundle.
 */
package net.ku.ku.data.api.request

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.parcelize.Parcelize

@Parcelize
data class GetMemberDepositLogRebateByTransactionNumberReq(
    @SerializedName("TransactionNumber")
    var transactionNumber: String = "",
): Parcelable
