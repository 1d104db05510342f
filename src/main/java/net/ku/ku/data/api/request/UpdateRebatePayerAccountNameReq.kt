package net.ku.ku.data.api.request

import android.os.Parcelable

import com.google.gson.annotations.SerializedName

import kotlinx.parcelize.Parcelize

/**
 * 返水轉帳更正姓名
 */
@Parcelize
data class UpdateRebatePayerAccountNameReq(
    /*
     * 返水的交易單號
     */
    @SerializedName("RWTransactionNumber")
    var RWTransactionNumber: String = "",
    /*
     * 帳戶姓名
     */
    @SerializedName("PayerAccountName")
    var PayerAccountName: String = ""
) : Parcelable
