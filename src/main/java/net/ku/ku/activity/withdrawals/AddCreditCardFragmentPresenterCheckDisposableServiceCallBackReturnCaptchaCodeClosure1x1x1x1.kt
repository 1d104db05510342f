/*
 * Builds a message dialog for the given activity that cannot be cancelled by back press or by
 * touching outside it.
 */
package net.ku.ku.activity.withdrawals

import android.app.Activity

import net.ku.ku.dialog.SimpleMessageDialog

internal class AddCreditCardFragmentPresenterCheckDisposableServiceCallBackReturnCaptchaCodeClosure1x1x1x1(
        private val presenter: AddCreditCardFragmentPresenter
) : (Activity) -> SimpleMessageDialog {

    override fun invoke(activity: Activity): SimpleMessageDialog {
        val dialog = SimpleMessageDialog(activity).apply {
            setCancelable(false)
            setCanceledOnTouchOutside(false)
            // When the dialog's listener fires, the fragment is looked up at that moment, so a
            // presenter with no fragment makes it do nothing.
            setListener {
                presenter.fragment()?.checkDisposableServiceCallBackReturnCaptchaCodeFail()
            }
        }
        return dialog
    }
}
