/*
 * Defers reporting of an ErrorResp until invoked. The presenter's fragment is read at that point,
 * so it reflects the current attachment and may be null.
 */
package net.ku.ku.activity.deposit.dialogFragment

import net.ku.ku.data.api.response.ErrorResp
import net.ku.ku.util.KuHelper

/**
 * side effect: KuHelper.onApiStatusCode(resp, presenter.fragment())
 */
internal class DepositThBankOTPDialogFragmentPresenterUpdateOTPClosure1x1x1(
  private val resp: ErrorResp,
  private val presenter: DepositThBankOTPDialogFragmentPresenter
) : () -> Unit {
  override fun invoke() {
    KuHelper.onApiStatusCode(resp, presenter.fragment())
    return Unit
  }
}
