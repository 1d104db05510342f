/*
 * Marks captcha registration as not passed, then shows the error message through showAndBlock.
 * Here the DialogMessage is built with the fragment, which may be null, and no dialog factory is
 * given.
 */
package net.ku.ku.activity.memberRegister

import net.ku.ku.data.api.response.ErrorResp
import net.ku.ku.util.DialogMessage
import net.ku.ku.util.KuDialogHelper

internal class MemberRegisterFragmentPresenterVerifyCaptchaRegisterClosure1x1x3(private val presenter: MemberRegisterFragmentPresenter
                                                  , private val errorResp: ErrorResp
) : () -> Unit {

    override fun invoke() {
        presenter.fragment()?.verifyCaptchaRegister(false)

        KuDialogHelper.showAndBlock(DialogMessage(presenter.fragment(), errorResp.getError().getMessage()))
    }
}
