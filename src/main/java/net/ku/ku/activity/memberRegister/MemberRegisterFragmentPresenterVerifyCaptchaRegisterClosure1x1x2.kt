/*
 * Marks captcha registration as not passed and shows the server's error message through
 * KuDialogHelper.showAndBlock. The lambda builds a SimpleMessageDialog for whatever activity the
 * helper supplies.
 */
package net.ku.ku.activity.memberRegister

import android.app.Activity

import net.ku.ku.data.api.response.ErrorResp
import net.ku.ku.dialog.SimpleMessageDialog
import net.ku.ku.util.DialogMessage
import net.ku.ku.util.KuDialogHelper

internal class MemberRegisterFragmentPresenterVerifyCaptchaRegisterClosure1x1x2(private val presenter: MemberRegisterFragmentPresenter
                                                 , private val errorResp: ErrorResp
) : () -> Unit {

    override fun invoke() {
        presenter.fragment()?.verifyCaptchaRegister(false)

        KuDialogHelper.showAndBlock(DialogMessage(errorResp.getError().getMessage())) { activity: Activity ->
            SimpleMessageDialog(activity)
        }
    }
}
