/*
 * Pairs a nullable pay number with captcha text in one Gson-serialized request body.
 */
package net.ku.ku.data.api.request

import com.google.gson.annotations.SerializedName

data class UpdateCaptchaTextReq(
    @SerializedName("PayNumber")
    val payNumber: String?,
    @SerializedName("CaptchaText")
    val captchaText: String,
)
