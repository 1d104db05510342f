/*
 * Builds a message dialog for the given activity that cannot be cancelled by the back key or by a
 * touch outside it.
 */
package net.ku.ku.activity.withdrawals

import android.app.Activity
import net.ku.ku.dialog.SimpleMessageDialog

internal class AddRCoinWalletFragmentPresenterCheckDisposableServiceCallBackReturnCaptchaCodeClosure1x1x1x1(
    private val presenter: AddRCoinWalletFragmentPresenter
) : (Activity) -> SimpleMessageDialog {
    override fun invoke(activity: Activity): SimpleMessageDialog =
        SimpleMessageDialog(activity).also {
            it.setCancelable(false)
            it.setCanceledOnTouchOutside(false)
            // When the listener fires, the captcha failure is reported to the presenter's
            // fragment, and the call is skipped if fragment() returns null.
            it.setListener {
                presenter.fragment()?.checkDisposableServiceCallBackReturnCaptchaCodeFail()
            }
        }
}
