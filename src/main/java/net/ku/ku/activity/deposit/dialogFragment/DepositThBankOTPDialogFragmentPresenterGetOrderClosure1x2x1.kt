/*
 * Holds a successful order response and passes its data to the fragment's doPollingProcess when
 * invoked. Only the presenter is kept, not the fragment, so a fragment that is gone by then is
 * skipped.
 */
package net.ku.ku.activity.deposit.dialogFragment

import net.ku.ku.data.api.response.DataResp
import net.ku.ku.data.api.response.OrderResp

/**
 * Post: If :presenter.fragment() == null -> NoOp
 *         else presenter.fragment().doPollingProcess(resp.data)
 */
internal class DepositThBankOTPDialogFragmentPresenterGetOrderClosure1x2x1(
  private val presenter: DepositThBankOTPDialogFragmentPresenter,
  private val resp: DataResp<OrderResp>
) : () -> Unit {
  override fun invoke(): Unit =
    presenter.fragment()?.doPollingProcess(resp.data) ?: Unit
}
