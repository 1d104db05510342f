/*
 * Passes the captured error response to KuHelper.onApiStatusCode, then hides the fragment's
 * loading indicator; the hide is skipped when fragment() returns null.
 */
package net.ku.ku.activity.deposit.dialogFragment

import net.ku.ku.data.api.response.ErrorResp
import net.ku.ku.util.KuHelper

internal class DepositBankOTPFragmentPresenterUpdateAccountInfoClosure1x1x1(
    private val resp: ErrorResp,
    private val presenter: DepositBankOTPFragmentPresenter
) : () -> Unit {
    override fun invoke() {
        KuHelper.onApiStatusCode(resp, presenter.fragment())
        presenter.fragment()?.dismissLoading()
    }
}
