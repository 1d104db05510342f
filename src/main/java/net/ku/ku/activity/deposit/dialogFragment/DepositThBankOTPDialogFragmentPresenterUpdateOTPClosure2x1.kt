/*
 * Handles a throwable in two ordered steps: it stops the fragment's loading display, then hands
 * the error to KuHelper.onTaskFailure tagged ApiFailure.ApiUpdateOTP.
 */
package net.ku.ku.activity.deposit.dialogFragment

import net.ku.ku.util.KuHelper
import net.ku.ku.value.ApiFailure

/**
 * side effect: presenter.fragment().dismissLoading()
 * side effect: KuHelper.onTaskFailure(ApiUpdateOTP, e, presenter.fragment())
 */
internal class DepositThBankOTPDialogFragmentPresenterUpdateOTPClosure2x1(
  private val presenter: DepositThBankOTPDialogFragmentPresenter,
  private val e: Throwable
) : () -> Unit {
  override fun invoke() {
    // fragment() is called separately for each step, so each call sees whatever the presenter
    // holds at that instant.
    presenter.fragment()?.dismissLoading()
    KuHelper.onTaskFailure(
      ApiFailure.ApiUpdateOTP,
      e,
      presenter.fragment()
    )
    return Unit
  }
}
