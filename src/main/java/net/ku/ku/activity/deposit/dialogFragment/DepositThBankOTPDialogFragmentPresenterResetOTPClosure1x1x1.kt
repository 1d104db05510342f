/*
 * Reports a captured ErrorResp through KuHelper.onApiStatusCode, using whatever fragment the
 * presenter holds when this runs, which may be null.
 */
package net.ku.ku.activity.deposit.dialogFragment

import net.ku.ku.data.api.response.ErrorResp
import net.ku.ku.util.KuHelper

internal class DepositThBankOTPDialogFragmentPresenterResetOTPClosure1x1x1(
  private val resp: ErrorResp,
  private val presenter: DepositThBankOTPDialogFragmentPresenter
) : () -> Unit {
  override fun invoke() {
    KuHelper.onApiStatusCode(resp, presenter.fragment())
    return Unit
  }
}
