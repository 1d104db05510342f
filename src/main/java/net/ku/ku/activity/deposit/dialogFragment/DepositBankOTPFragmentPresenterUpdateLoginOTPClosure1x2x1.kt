/*
 * Callback that restarts polling on the presenter's fragment, if fragment() returns one.
 */
package net.ku.ku.activity.deposit.dialogFragment

internal class DepositBankOTPFragmentPresenterUpdateLoginOTPClosure1x2x1(private val presenter: DepositBankOTPFragmentPresenter) : () -> Unit {
    override fun invoke() {
        presenter.fragment()?.startPolling()
    }
}
