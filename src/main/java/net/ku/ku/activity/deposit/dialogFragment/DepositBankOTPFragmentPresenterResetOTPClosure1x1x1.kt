/*
 * Reports the captured error response through KuHelper.onApiStatusCode first and hides the loading
 * indicator afterwards, the reverse of the order used by the get-order error handler.
 */
package net.ku.ku.activity.deposit.dialogFragment

import net.ku.ku.data.api.response.ErrorResp
import net.ku.ku.util.KuHelper

internal class DepositBankOTPFragmentPresenterResetOTPClosure1x1x1(
    private val resp: ErrorResp,
    private val presenter: DepositBankOTPFragmentPresenter
) : () -> Unit {
    override fun invoke() {
        KuHelper.onApiStatusCode(resp, presenter.fragment())
        presenter.fragment()?.dismissLoading()
    }
}
