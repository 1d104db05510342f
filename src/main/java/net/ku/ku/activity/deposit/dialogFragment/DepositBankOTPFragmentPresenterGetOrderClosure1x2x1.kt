/*
 * When invoked, hands the order data from the captured response to the fragment's
 * doPollingProcess, and skips the call if fragment() returns null.
 */
package net.ku.ku.activity.deposit.dialogFragment

import net.ku.ku.data.api.response.DataResp
import net.ku.ku.data.api.response.OrderResp

internal class DepositBankOTPFragmentPresenterGetOrderClosure1x2x1(
    private val presenter: DepositBankOTPFragmentPresenter,
    private val resp: DataResp<OrderResp>
) : () -> Unit {
    override fun invoke() {
        presenter.fragment()?.doPollingProcess(resp.data)
    }
}
