/*
 * Callback that restarts polling on the presenter's fragment; a null fragment makes it a no-op.
 */
package net.ku.ku.activity.deposit.dialogFragment

internal class DepositBankOTPFragmentPresenterUpdateSelectedAccountNumberClosure1x2x1(private val presenter: DepositBankOTPFragmentPresenter) : () -> Unit {
    override fun invoke() {
        presenter.fragment()?.startPolling()
    }
}
