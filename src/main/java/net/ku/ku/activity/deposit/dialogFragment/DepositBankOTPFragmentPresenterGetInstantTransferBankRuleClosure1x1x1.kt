/*
 * When invoked, gives the presenter's default rule to the fragment's setDefaultRule, and does
 * nothing if fragment() returns null.
 */
package net.ku.ku.activity.deposit.dialogFragment

internal class DepositBankOTPFragmentPresenterGetInstantTransferBankRuleClosure1x1x1(
    private val presenter: DepositBankOTPFragmentPresenter
) : () -> Unit {
    override fun invoke() {
        presenter.fragment()?.setDefaultRule(presenter.getDefaultRule())
    }
}
