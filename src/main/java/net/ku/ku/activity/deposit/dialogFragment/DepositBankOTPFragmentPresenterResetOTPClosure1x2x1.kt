/*
 * When invoked, asks for the order again: it builds a GetOrderReq from the payNumber of the
 * captured reset request and passes it to presenter.getOrder.
 */
package net.ku.ku.activity.deposit.dialogFragment

import net.ku.ku.data.api.request.GetOrderReq
import net.ku.ku.data.api.request.ResetOTPReq

internal class DepositBankOTPFragmentPresenterResetOTPClosure1x2x1(
    private val presenter: DepositBankOTPFragmentPresenter,
    private val req: ResetOTPReq
) : () -> Unit {
    override fun invoke() {
        presenter.getOrder(GetOrderReq(req.payNumber))
    }
}
