/*
 * Sends an error response from deleting withdrawal info to the shared status-code handler, which
 * receives the fragment even when it is null.
 */
package net.ku.ku.activity.withdrawals

import net.ku.ku.data.api.response.ErrorResp
import net.ku.ku.util.KuHelper

internal class RCoinFragmentPresenterDeleteMemberWithdrawalRCoinInfoClosure1x1x1(private val resp: ErrorResp, private val presenter: RCoinFragmentPresenter) : () -> Unit {
    override fun invoke() {
        KuHelper.onApiStatusCode(resp, presenter.fragment())
    }
}
