/*
 * Keeps the error response and the presenter until invoked, then reports the error with the
 * fragment the presenter holds at that later moment.
 */
package net.ku.ku.activity.deposit.dialogFragment

import net.ku.ku.data.api.response.ErrorResp
import net.ku.ku.util.KuHelper

/**
 * side effect: KuHelper.onApiStatusCode(resp, presenter.fragment())
 */
internal class DepositThBankOTPDialogFragmentPresenterGetOrderClosure1x1x1(
  private val resp: ErrorResp,
  private val presenter: DepositThBankOTPDialogFragmentPresenter
) : () -> Unit {
  override fun invoke() {
    // No null check is made here, so a missing fragment is passed on as null.
    KuHelper.onApiStatusCode(resp, presenter.fragment())
    return Unit
  }
}
