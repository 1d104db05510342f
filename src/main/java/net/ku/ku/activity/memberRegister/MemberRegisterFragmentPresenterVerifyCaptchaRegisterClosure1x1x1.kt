/*
 * Marks captcha registration as not passed, then calls onBackLoginActivity on the fragment with
 * the server's error message.
 */
package net.ku.ku.activity.memberRegister

import net.ku.ku.data.api.response.ErrorResp

internal class MemberRegisterFragmentPresenterVerifyCaptchaRegisterClosure1x1x1(private val presenter: MemberRegisterFragmentPresenter
                                                  , private val errorResp: ErrorResp
) : () -> Unit {

    override fun invoke() {
        presenter.fragment()?.verifyCaptchaRegister(false)

        presenter.fragment()
                ?.onBackLoginActivity(errorResp.Error.message)

    }
}
