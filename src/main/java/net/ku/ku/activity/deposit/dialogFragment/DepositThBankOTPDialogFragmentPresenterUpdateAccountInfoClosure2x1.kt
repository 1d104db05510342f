/*
 * Handles a throwable by closing the fragment's loading state and reporting the error through
 * KuHelper.onTaskFailure, tagged ApiFailure.ApiUpdateAccountInfo.
 */
package net.ku.ku.activity.deposit.dialogFragment

import net.ku.ku.util.KuHelper
import net.ku.ku.value.ApiFailure

internal class DepositThBankOTPDialogFragmentPresenterUpdateAccountInfoClosure2x1(
  private val presenter: DepositThBankOTPDialogFragmentPresenter,
  private val e: Throwable
) : () -> Unit {
  override fun invoke() {
    // Safe call means the report below runs even without a fragment.
    presenter.fragment()?.dismissLoading()
    KuHelper.onTaskFailure(
      ApiFailure.ApiUpdateAccountInfo,
      e,
      presenter.fragment()
    )
    return Unit
  }
}
