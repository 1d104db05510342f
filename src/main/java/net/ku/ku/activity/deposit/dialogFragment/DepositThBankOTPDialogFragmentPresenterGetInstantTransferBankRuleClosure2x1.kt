/*
 * Pushes the presenter's default rule into its fragment through setDefaultRule when invoked. If
 * the presenter has no fragment at that moment, nothing happens.
 */
package net.ku.ku.activity.deposit.dialogFragment

/**
 * Post: If :presenter.fragment() == null -> NoOp
 *         else presenter.fragment().setDefaultRule(presenter.getDefaultRule())
 */
internal class DepositThBankOTPDialogFragmentPresenterGetInstantTransferBankRuleClosure2x1(
  private val presenter: DepositThBankOTPDialogFragmentPresenter
) : () -> Unit {
  override fun invoke(): Unit =
    presenter.fragment()?.setDefaultRule(presenter.getDefaultRule()) ?: Unit
}
