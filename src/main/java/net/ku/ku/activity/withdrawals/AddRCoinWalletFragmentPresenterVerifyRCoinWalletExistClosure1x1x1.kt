/*
 * Defers an error response, with the presenter's fragment, to KuHelper.onApiStatusCode, using the
 * same body as the account-ID info error closure.
 */
package net.ku.ku.activity.withdrawals

import net.ku.ku.data.api.response.ErrorResp
import net.ku.ku.util.KuHelper

internal class AddRCoinWalletFragmentPresenterVerifyRCoinWalletExistClosure1x1x1(
    private val resp: ErrorResp,
    private val presenter: AddRCoinWalletFragmentPresenter
) : () -> Unit {
    override fun invoke() {
        KuHelper.onApiStatusCode(resp, presenter.fragment())
    }
}
