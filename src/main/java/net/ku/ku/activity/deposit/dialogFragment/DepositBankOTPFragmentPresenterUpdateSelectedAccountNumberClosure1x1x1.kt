/*
 * Callback for an error response: KuHelper handles the ErrorResp's status code for the fragment,
 * then the fragment's loading indicator is hidden.
 */
package net.ku.ku.activity.deposit.dialogFragment

import net.ku.ku.data.api.response.ErrorResp
import net.ku.ku.util.KuHelper

internal class DepositBankOTPFragmentPresenterUpdateSelectedAccountNumberClosure1x1x1(private val resp: ErrorResp,
                                              private val presenter: DepositBankOTPFragmentPresenter
) : () -> Unit {
    override fun invoke() {
        KuHelper.onApiStatusCode(resp, presenter.fragment())
        // fragment() is called again here, so a null result skips only this step.
        presenter.fragment()?.dismissLoading()
    }
}
