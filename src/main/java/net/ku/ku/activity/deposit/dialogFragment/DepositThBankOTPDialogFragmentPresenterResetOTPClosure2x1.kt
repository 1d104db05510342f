/*
 * Handles a thrown error by first hiding the fragment's loading state and then reporting the
 * throwable under ApiFailure.ApiResetOTP.
 */
package net.ku.ku.activity.deposit.dialogFragment

import net.ku.ku.util.KuHelper
import net.ku.ku.value.ApiFailure

/**
 * side effect: presenter.fragment().dismissLoading()
 * side effect: KuHelper.onTaskFailure(ApiResetOTP, e, presenter.fragment())
 */
internal class DepositThBankOTPDialogFragmentPresenterResetOTPClosure2x1(
  private val presenter: DepositThBankOTPDialogFragmentPresenter,
  private val e: Throwable
) : () -> Unit {
  override fun invoke() {
    // Skipped when no fragment is attached, but the failure report below still runs.
    presenter.fragment()?.dismissLoading()
    KuHelper.onTaskFailure(ApiFailure.ApiResetOTP, e, presenter.fragment())
    return Unit
  }
}
