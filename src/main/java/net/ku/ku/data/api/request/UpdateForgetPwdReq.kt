/*
 * Builds a forget-password request carrying the account, captcha, secret code type, AccountPwd,
 * WithdrawPwd and a language code.
 */
package net.ku.ku.data.api.request

import com.google.gson.annotations.SerializedName

import net.ku.ku.AppApplication
import net.ku.ku.R

/**
 * If LanguageCode is omitted, the constructor reads the app's LanguageCode string resource, so
 * AppApplication.applicationContext must already be set by then.
 */
data class UpdateForgetPwdReq(
    @SerializedName("AccountID")
    val accountID: String,
    @SerializedName("CaptchaCode")
    val captchaCode: String,
    @SerializedName("SecretCodeType")
    val SecretCodeType: Int,
    @SerializedName("AccountPwd")
    val AccountPwd: String,
    @SerializedName("WithdrawPwd")
    val WithdrawPwd: String,
    @SerializedName("LanguageCode")
    val LanguageCode: String = AppApplication.applicationContext.getString(R.string.LanguageCode),
)
