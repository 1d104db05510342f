/*
 * Gson request body pairing a cell phone number with an account ID; both fields default to empty
 * strings.
 */
package net.ku.ku.data.api.request

import com.google.gson.annotations.SerializedName

data class CheckCellPhoneIsExistReq(
    /**
     * 手機號碼
     */
    @SerializedName("CellPhone")
    var CellPhone: String = "",
    /**
     * 會員帳號
     */
    @SerializedName("AccountID")
    var accountID: String = ""
)
