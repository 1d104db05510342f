/*
 * Reports a captured ErrorResp through KuHelper.onApiStatusCode once invoked. The fragment comes
 * from the presenter at that time rather than at construction, and may be null.
 */
package net.ku.ku.activity.deposit.dialogFragment

import net.ku.ku.data.api.response.ErrorResp
import net.ku.ku.util.KuHelper

/**
 * side effect: KuHelper.onApiStatusCode(resp, presenter.fragment())
 */
internal class DepositThBankOTPDialogFragmentPresenterUpdateSelectedAccountNumberClosure1x1x1(
  private val resp: ErrorResp,
  private val presenter: DepositThBankOTPDialogFragmentPresenter
) : () -> Unit {
  override fun invoke() {
    KuHelper.onApiStatusCode(resp, presenter.fragment())
    return Unit
  }
}
