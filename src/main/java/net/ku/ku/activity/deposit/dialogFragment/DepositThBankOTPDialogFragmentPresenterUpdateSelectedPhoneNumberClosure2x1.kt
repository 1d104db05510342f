/*
 * Handles a throwable by dismissing the fragment's loading state and reporting the error through
 * KuHelper.onTaskFailure tagged ApiFailure.ApiUpdateSelectedPhoneNumber.
 */
package net.ku.ku.activity.deposit.dialogFragment

import net.ku.ku.util.KuHelper
import net.ku.ku.value.ApiFailure

/**
 * side effect: presenter.fragment().dismissLoading()
 * side effect: KuHelper.onTaskFailure(ApiUpdateSelectedPhoneNumber, e, presenter.fragment())
 */
internal class DepositThBankOTPDialogFragmentPresenterUpdateSelectedPhoneNumberClosure2x1(
  private val presenter: DepositThBankOTPDialogFragmentPresenter,
  private val e: Throwable
) : () -> Unit {
  override fun invoke() {
    // The order matters: loading is closed before the failure is reported. This step is skipped
    // when fragment() is null, while the report still runs.
    presenter.fragment()?.dismissLoading()
    KuHelper.onTaskFailure(
      ApiFailure.ApiUpdateSelectedPhoneNumber,
      e,
      presenter.fragment()
    )
    return Unit
  }
}
