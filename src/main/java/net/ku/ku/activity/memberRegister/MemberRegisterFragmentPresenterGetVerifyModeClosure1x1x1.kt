/*
 * Handles an error response from the verify-mode request. Status SC5999 marks the captcha
 * verify-mode failure on the fragment, and any other code goes to the shared status-code handler.
 */
package net.ku.ku.activity.memberRegister

import net.ku.ku.data.api.response.ErrorResp
import net.ku.ku.util.KuDialogHelper
import net.ku.ku.util.KuHelper
import net.ku.ku.value.StatusCode

internal class MemberRegisterFragmentPresenterGetVerifyModeClosure1x1x1(private val resp: ErrorResp
                                     , private val event : Int
                                     , private val presenter: MemberRegisterFragmentPresenter
) : () -> Unit {

    override fun invoke() {
        val statusCode = StatusCode.getEnum(resp.error.code)

        if (statusCode == StatusCode.SC5999) {
            // A non-zero event also asks the fragment to check the captcha code returned by the
            // service callback, while zero closes the loading dialog instead.
            if (event != 0){
                presenter.fragment()?.checkCaptchaGetVerifyModeFailure()
                presenter.fragment()?.checkServiceCallBackReturnCaptchaCode()
            } else {
                presenter.fragment()?.checkCaptchaGetVerifyModeFailure()
                KuDialogHelper.dismissLoadingDialog()
            }
        } else {
            KuHelper.onApiStatusCode(resp, presenter.fragment())
        }
    }
}
