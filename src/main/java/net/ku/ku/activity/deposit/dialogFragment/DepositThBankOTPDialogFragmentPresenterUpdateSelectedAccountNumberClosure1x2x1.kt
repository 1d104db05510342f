/*
 * Starts the fragment's polling when invoked. The null-safe call makes the invocation do nothing
 * when the presenter has no fragment.
 */
package net.ku.ku.activity.deposit.dialogFragment

/**
 * Post: if (presenter.fragment() == null) -> NoOp
 *         else -> presenter.fragment().startPolling()
 */
internal class DepositThBankOTPDialogFragmentPresenterUpdateSelectedAccountNumberClosure1x2x1(
  private val presenter: DepositThBankOTPDialogFragmentPresenter
) : () -> Unit {
  override fun invoke(): Unit =
    presenter.fragment()?.startPolling() ?: Unit
}
