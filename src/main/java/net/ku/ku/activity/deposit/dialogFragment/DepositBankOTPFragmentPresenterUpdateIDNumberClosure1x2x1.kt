/*
 * When invoked, tells the fragment to start polling, unless fragment() returns null.
 */
package net.ku.ku.activity.deposit.dialogFragment

internal class DepositBankOTPFragmentPresenterUpdateIDNumberClosure1x2x1(
    private val presenter: DepositBankOTPFragmentPresenter
) : () -> Unit {
    override fun invoke() {
        presenter.fragment()?.startPolling()
    }
}
