/*
 * Request body that sends one captcha code under the JSON key CaptchaCode.
 */
package net.ku.ku.data.api.response

import com.google.gson.annotations.SerializedName

import net.ku.ku.data.api.request.BaseReq

data class VerifyCaptchaMemberTransferReq(
    @SerializedName("CaptchaCode")
    val captchaCode: String
) : BaseReq()
