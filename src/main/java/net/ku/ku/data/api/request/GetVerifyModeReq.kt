/*
 * Request body for looking up the verify mode; every field has a default, so a caller can set only
 * the fields it needs.
 */
package net.ku.ku.data.api.request

import com.google.gson.annotations.SerializedName

data class GetVerifyModeReq (
    @SerializedName("AccountID")
    var accountID: String = "",
    @SerializedName("CellPhone")
    var cellPhone: String = "",
    @SerializedName("FunctionName")
    var FunctionName: String? = null,
    @SerializedName("SMSVerifyType")
    var SMSVerifyType: Int? = null,
    @SerializedName("VerifyUsage")
    var verifyUsage: Int? = null,
    @SerializedName("IPAddress")
    var IPAddress: String? = null
)
