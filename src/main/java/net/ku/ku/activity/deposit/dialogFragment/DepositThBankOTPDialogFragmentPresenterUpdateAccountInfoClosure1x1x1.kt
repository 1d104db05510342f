/*
 * Passes a captured ErrorResp to KuHelper.onApiStatusCode when invoked, together with the
 * presenter's fragment as it stands at call time, possibly null.
 */
package net.ku.ku.activity.deposit.dialogFragment

import net.ku.ku.data.api.response.ErrorResp
import net.ku.ku.util.KuHelper

internal class DepositThBankOTPDialogFragmentPresenterUpdateAccountInfoClosure1x1x1(
  private val resp: ErrorResp,
  private val presenter: DepositThBankOTPDialogFragmentPresenter
) : () -> Unit {
  override fun invoke() {
    KuHelper.onApiStatusCode(resp, presenter.fragment())
    return Unit
  }
}
