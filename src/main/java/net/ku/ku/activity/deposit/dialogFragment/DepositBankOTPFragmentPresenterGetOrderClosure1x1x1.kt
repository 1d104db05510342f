/*
 * Hides the fragment's loading indicator, then lets KuHelper.onApiStatusCode handle the captured
 * error response, passing fragment() to it even when that is null.
 */
package net.ku.ku.activity.deposit.dialogFragment

import net.ku.ku.data.api.response.ErrorResp
import net.ku.ku.util.KuHelper

internal class DepositBankOTPFragmentPresenterGetOrderClosure1x1x1(
    private val presenter: DepositBankOTPFragmentPresenter,
    private val resp: ErrorResp
) : () -> Unit {
    override fun invoke() {
        presenter.fragment()?.dismissLoading()
        KuHelper.onApiStatusCode(resp, presenter.fragment())
    }
}
