/*
 * Pairs a captcha code with a cell phone number for the cell-phone-verified update request.
 */
package net.ku.ku.data.api.request

import com.google.gson.annotations.SerializedName

data class UpdateMemberInfoCellPhoneVerifiedReq(
    @SerializedName("CaptchaCode")
    val captchaCode: String,
    @SerializedName("CellPhone")
    val cellPhone: String,
)
