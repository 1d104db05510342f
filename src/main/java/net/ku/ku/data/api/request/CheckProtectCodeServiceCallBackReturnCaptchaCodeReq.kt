/*
 * Gson request body of account ID, cell phone and an IsLastCall flag; it extends BaseReq like
 * BonusReq.
 */
package net.ku.ku.data.api.request

import com.google.gson.annotations.SerializedName

class CheckProtectCodeServiceCallBackReturnCaptchaCodeReq(
    @SerializedName("AccountID")
    val accountID: String,
    @SerializedName("CellPhone")
    val CellPhone: String,
    @SerializedName("IsLastCall")
    val IsLastCall: Boolean
): BaseReq()
