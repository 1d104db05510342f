/*
 * Handles a throwable by hiding the fragment's loading state and then reporting the error under
 * ApiFailure.ApiUpdateSelectedAccountNumber.
 */
package net.ku.ku.activity.deposit.dialogFragment

import net.ku.ku.util.KuHelper
import net.ku.ku.value.ApiFailure

internal class DepositThBankOTPDialogFragmentPresenterUpdateSelectedAccountNumberClosure2x1(
  private val presenter: DepositThBankOTPDialogFragmentPresenter,
  private val e: Throwable
) : () -> Unit {
  override fun invoke() {
    // Without a fragment this step is skipped, yet the failure is still reported.
    presenter.fragment()?.dismissLoading()
    KuHelper.onTaskFailure(
      ApiFailure.ApiUpdateSelectedAccountNumber,
      e,
      presenter.fragment()
    )
    return Unit
  }
}
