/*
 * Builds a SimpleMessageDialog for the given Activity that cannot be cancelled; when the dialog
 * reports a result, its listener tells the presenter's fragment that the captcha callback failed.
 */
package net.ku.ku.activity.member.memberTransfer

import android.app.Activity
import net.ku.ku.dialog.SimpleMessageDialog

internal class MemberTransferFragmentPresenterCheckDisposableServiceCallBackReturnCaptchaCodeClosure1x1x1x1(private val presenter: MemberTransferFragmentPresenterKt) :
    Function1<Activity, SimpleMessageDialog> {
    override fun invoke(activity: Activity): SimpleMessageDialog = SimpleMessageDialog(activity).apply {
        // Both flags keep the dialog on screen until its listener fires.
        setCancelable(false)
        setCanceledOnTouchOutside(false)
        setListener { onCaptchaDialogResult(presenter, it) }
    }

    private fun onCaptchaDialogResult(presenter: MemberTransferFragmentPresenterKt, result: Boolean) {
        presenter.fragment()?.checkDisposableServiceCallBackReturnCaptchaCodeFail()
    }
}
