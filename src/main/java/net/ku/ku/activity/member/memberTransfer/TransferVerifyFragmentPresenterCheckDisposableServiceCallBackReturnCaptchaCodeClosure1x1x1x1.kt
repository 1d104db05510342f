/*
 * Builds a dialog for the given Activity that can't be dismissed by back or outside touch, so the
 * user must answer it. Any result it reports sends the presenter's fragment, if fragment() is
 * non-null, into the captcha-code failure path.
 */
package net.ku.ku.activity.member.memberTransfer

import android.app.Activity

import net.ku.ku.dialog.SimpleMessageDialog

internal class TransferVerifyFragmentPresenterCheckDisposableServiceCallBackReturnCaptchaCodeClosure1x1x1x1(private val presenter: TransferVerifyFragmentPresenter) : (Activity) -> SimpleMessageDialog {

    override fun invoke(activity: Activity): SimpleMessageDialog {
        return SimpleMessageDialog(activity).apply {
            setCancelable(false)
            setCanceledOnTouchOutside(false)
            setListener { onListenerResult(presenter, it) }
        }
    }

    /**
     * The Boolean result is never read, so true and false both end in
     * checkDisposableServiceCallBackReturnCaptchaCodeFail.
     */
    private fun onListenerResult(presenter: TransferVerifyFragmentPresenter, result: Boolean) {
        presenter.fragment()?.checkDisposableServiceCallBackReturnCaptchaCodeFail()
    }
}
