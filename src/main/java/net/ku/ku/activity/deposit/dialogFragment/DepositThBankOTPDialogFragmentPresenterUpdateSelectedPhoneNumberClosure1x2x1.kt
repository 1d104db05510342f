/*
 * Starts polling on the presenter's fragment when invoked. It is a no-op if no fragment is
 * attached at that moment.
 */
package net.ku.ku.activity.deposit.dialogFragment

/**
 * if (presenter.fragment() != null) -> presenter.fragment().startPolling()
 */
internal class DepositThBankOTPDialogFragmentPresenterUpdateSelectedPhoneNumberClosure1x2x1(
  private val presenter: DepositThBankOTPDialogFragmentPresenter
) : () -> Unit {
  override fun invoke(): Unit =
    presenter.fragment()?.startPolling() ?: Unit
}
