/*
 * Plain class, not a data class, that sends an account ID and a cell phone through Gson.
 */
package net.ku.ku.data.api.request

import com.google.gson.annotations.SerializedName

class CheckProtectCodeCellPhoneOverLimitReq(
    @SerializedName("AccountID") val accountID:String,
    @SerializedName("CellPhone") val CellPhone: String
)
