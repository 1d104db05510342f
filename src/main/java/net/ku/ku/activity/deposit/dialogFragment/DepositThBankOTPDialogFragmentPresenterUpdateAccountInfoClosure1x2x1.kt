/*
 * Starts polling on the presenter's fragment when invoked. With no fragment attached, the call is
 * dropped and the expression still yields Unit.
 */
package net.ku.ku.activity.deposit.dialogFragment

/**
 * Post: if (presenter.fragment() == null) -> NoOp
 *         else -> presenter.fragment().startPolling()
 */
internal class DepositThBankOTPDialogFragmentPresenterUpdateAccountInfoClosure1x2x1(
  private val presenter: DepositThBankOTPDialogFragmentPresenter
) : () -> Unit {
  override fun invoke(): Unit =
    presenter.fragment()?.startPolling() ?: Unit
}
