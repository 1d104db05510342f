/*
 * Lists the states of the automatic sign-in; three carry data: the server ErrorResp for a failure
 * or a security check, and the original request when a captcha is needed.
 */
package net.ku.ku.util

import net.ku.ku.data.api.request.MemberSignInReq
import net.ku.ku.data.api.response.ErrorResp

/**
 * 進網站自動登入會用到的狀態
 */
sealed class AutoLoginState {
    object UnDefine : AutoLoginState()
    object Doing : AutoLoginState()
    object Success : AutoLoginState()
    object NoUserData : AutoLoginState()
    data class AutoLoginFail(val resp: ErrorResp) : AutoLoginState()
    object CanAutoLogin : AutoLoginState()
    data class AutoLoginCaptcha(val memberReq: MemberSignInReq) : AutoLoginState()
    data class AutoLoginSecurity(val resp: ErrorResp) : AutoLoginState()
}
