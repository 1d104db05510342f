/*
 * Starts the fragment's polling when invoked. If the presenter holds no fragment then, the call
 * does nothing and returns Unit.
 */
package net.ku.ku.activity.deposit.dialogFragment

/**
 * Post: if (presenter.fragment() == null) -> NoOp
 *         else -> presenter.fragment().startPolling()
 */
internal class DepositThBankOTPDialogFragmentPresenterUpdateOTPClosure1x2x1(
  private val presenter: DepositThBankOTPDialogFragmentPresenter
) : () -> Unit {
  override fun invoke(): Unit =
    presenter.fragment()?.startPolling() ?: Unit
}
