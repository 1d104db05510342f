/*
 * Deferred action that reports the cancel response's message through the same fragment callback
 * used for deposit-log cancels; it does nothing without a fragment.
 */
package net.ku.ku.activity.member.trade

import net.ku.ku.data.api.response.DataMessageResp

internal class TradeFragmentPresenterUpdateMemberWithdrawalLogAccountBookDealTypeCancelClosure1x2x1(private val presenter: TradeFragmentPresenter, private val resp: DataMessageResp) : () -> Unit {

    override fun invoke() {
        presenter.fragment()?.updateDepositLogCancelResult(resp.message)
    }
}
