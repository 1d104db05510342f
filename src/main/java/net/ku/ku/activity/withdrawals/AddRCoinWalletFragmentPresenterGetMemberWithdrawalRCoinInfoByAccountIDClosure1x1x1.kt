/*
 * Defers handing an API error response, together with the presenter's current fragment, to
 * KuHelper.onApiStatusCode for status-code handling.
 */
package net.ku.ku.activity.withdrawals

import net.ku.ku.data.api.response.ErrorResp
import net.ku.ku.util.KuHelper

internal class AddRCoinWalletFragmentPresenterGetMemberWithdrawalRCoinInfoByAccountIDClosure1x1x1(
    private val resp: ErrorResp,
    private val presenter: AddRCoinWalletFragmentPresenter) : () -> Unit {
    override fun invoke() {
        KuHelper.onApiStatusCode(resp, presenter.fragment())
    }
}
