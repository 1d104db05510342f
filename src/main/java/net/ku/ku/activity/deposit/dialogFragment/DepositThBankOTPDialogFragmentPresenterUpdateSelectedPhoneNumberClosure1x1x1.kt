/*
 * Reports a captured ErrorResp together with the presenter's current fragment, which may be null,
 * via KuHelper.onApiStatusCode. The block body returns Unit implicitly.
 */
package net.ku.ku.activity.deposit.dialogFragment

import net.ku.ku.data.api.response.ErrorResp
import net.ku.ku.util.KuHelper

/**
 * side effect: KuHelper.onApiStatusCode(resp, presenter.fragment())
 */
internal class DepositThBankOTPDialogFragmentPresenterUpdateSelectedPhoneNumberClosure1x1x1(
  private val resp: ErrorResp,
  private val presenter: DepositThBankOTPDialogFragmentPresenter
) : () -> Unit {
  override fun invoke() {
    KuHelper.onApiStatusCode(resp, presenter.fragment())
  }
}
