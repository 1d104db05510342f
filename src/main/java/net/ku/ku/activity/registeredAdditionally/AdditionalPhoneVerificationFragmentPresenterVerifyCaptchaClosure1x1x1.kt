/*
 * A callback that passes the message of a captured captcha-verification error response to the
 * fragment's show1310Msg, and does nothing if the presenter no longer has a fragment.
 */
package net.ku.ku.activity.registeredAdditionally

import net.ku.ku.activity.registeredAdditionally.fragment.AdditionalPhoneVerificationFragment
import net.ku.ku.data.api.response.ErrorResp

/**
 * 顯示驗證驗證碼的錯誤訊息
 */
internal class AdditionalPhoneVerificationFragmentPresenterVerifyCaptchaClosure1x1x1(
    /*presenter*/
    private val presenter: AdditionalPhoneVerificationFragmentPresenter,
    errorResp: ErrorResp
) : () -> Unit {
    /*驗證驗證碼回應的錯誤*/
    private val errorResp: ErrorResp = errorResp
    override fun invoke() {
        val fragment: AdditionalPhoneVerificationFragment? = presenter.fragment()
        if (fragment == null) return
        // Only error.message is forwarded, and the error code is not checked here.
        fragment.show1310Msg(errorResp.error.message)
    }
}
