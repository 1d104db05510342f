/*
 * Applies the presenter's default rule through the fragment's setDefaultRule when invoked, doing
 * nothing if fragment() returns null.
 */
package net.ku.ku.activity.deposit.dialogFragment

internal class DepositBankOTPFragmentPresenterGetInstantTransferBankRuleClosure2x1(
    private val presenter: DepositBankOTPFragmentPresenter
) : () -> Unit {
    override fun invoke() {
        presenter.fragment()?.setDefaultRule(presenter.getDefaultRule())
    }
}
