/*
 * Reports a captured ErrorResp through KuHelper.onApiStatusCode when invoked. The fragment is
 * looked up at call time rather than captured, so it may be null.
 */
package net.ku.ku.activity.deposit.dialogFragment

import net.ku.ku.data.api.response.ErrorResp
import net.ku.ku.util.KuHelper

internal class DepositThBankOTPDialogFragmentPresenterGetInstantTransferSettingClosure1x1x1(
  private val resp: ErrorResp,
  private val presenter: DepositThBankOTPDialogFragmentPresenter
) : () -> Unit {
  override fun invoke() {
    KuHelper.onApiStatusCode(resp, presenter.fragment())
    return Unit
  }
}
