/*
 * Request body extending BaseReq; secretCodeType is nullable, and IsRunGeneralSMSStatus is a
 * mutable, nullable flag that defaults to true unless passed.
 */
package net.ku.ku.data.api.request

import com.google.gson.annotations.SerializedName

data class VerifyCaptchaForgetPwdReq(
    @SerializedName("AccountID")
    val accountID: String,
    @SerializedName("CaptchaCode")
    val captchaCode: String,
    @SerializedName("SecretCodeType")
    val secretCodeType: Int?,
    @SerializedName("IsRunGeneralSMSStatus")
    var IsRunGeneralSMSStatus: Boolean? = true
): BaseReq()
