/*
 * Chains a follow-up call: when invoked, it asks the presenter to look up the order again. It
 * builds the lookup from the captured OTP request and never touches the fragment directly.
 */
package net.ku.ku.activity.deposit.dialogFragment

import net.ku.ku.data.api.request.GetOrderReq
import net.ku.ku.data.api.request.ResetOTPReq

/**
 * side effect: DepositThBankOTPDialogFragmentPresenter.getOrder(GetOrderReq(req.payNumber))
 */
internal class DepositThBankOTPDialogFragmentPresenterResetOTPClosure1x2x1(
  private val presenter: DepositThBankOTPDialogFragmentPresenter,
  private val req: ResetOTPReq
) : () -> Unit {
  override fun invoke() {
    // Only payNumber is carried from the reset request into the new GetOrderReq.
    presenter.getOrder(GetOrderReq(req.payNumber))
    return Unit
  }
}
