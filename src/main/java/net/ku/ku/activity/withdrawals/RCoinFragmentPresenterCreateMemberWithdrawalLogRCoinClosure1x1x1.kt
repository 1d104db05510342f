/*
 * Reports a failed withdrawal-log creation by handing only the server's error message text to the
 * fragment's errorSec.
 */
package net.ku.ku.activity.withdrawals

import net.ku.ku.data.api.response.ErrorResp

internal class RCoinFragmentPresenterCreateMemberWithdrawalLogRCoinClosure1x1x1(private val presenter: RCoinFragmentPresenter, private val resp: ErrorResp) : () -> Unit {
    override fun invoke() {
        presenter.fragment()?.errorSec(resp.error.message)
    }
}
