/*
 * Bundles an account ID, a protect code, the cell phone tied to that protect code and a captcha
 * code into one Gson-serialized request that extends BaseReq.
 */
package net.ku.ku.data.api.request

import com.google.gson.annotations.SerializedName

class SetProtectCodeReq(
    @SerializedName("AccountID")
    val accountID: String,
    @SerializedName("ProtectCode")
    val protectCode: String,
    @SerializedName("ProtectCodeCellPhone")
    val protectCodeCellPhone: String,
    @SerializedName("CaptchaCode")
    val captchaCode: String
) : BaseReq()
