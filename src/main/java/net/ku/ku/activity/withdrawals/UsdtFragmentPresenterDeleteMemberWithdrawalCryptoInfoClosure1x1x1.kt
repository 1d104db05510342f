/*
 * Closure that routes a failed crypto-wallet-info deletion's ErrorResp, with the presenter's
 * fragment, to the shared API status-code handler.
 */
package net.ku.ku.activity.withdrawals

import net.ku.ku.data.api.response.ErrorResp
import net.ku.ku.util.KuHelper

internal class UsdtFragmentPresenterDeleteMemberWithdrawalCryptoInfoClosure1x1x1(
    private val resp: ErrorResp,
    private val presenter: UsdtFragmentPresenter
) : () -> Unit {
    override fun invoke() {
        KuHelper.onApiStatusCode(resp, presenter.fragment())
    }
}
