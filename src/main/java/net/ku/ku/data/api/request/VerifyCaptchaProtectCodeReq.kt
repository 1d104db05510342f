/*
 * Request body extending BaseReq that Gson serializes as AccountID, CellPhone and CaptchaCode
 * strings.
 */
package net.ku.ku.data.api.request

import com.google.gson.annotations.SerializedName

class VerifyCaptchaProtectCodeReq(
    @SerializedName("AccountID")
    val accountID: String,

    @SerializedName("CellPhone")
    val cellPhone: String,

    @SerializedName("CaptchaCode")
    val captchaCode: String
): BaseReq()
