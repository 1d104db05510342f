/*
 * Deferred action that unwraps resp.data and sends its message to the fragment's cancel-result
 * callback; nothing runs when fragment() returns null.
 */
package net.ku.ku.activity.member.trade

import net.ku.ku.data.api.response.DataMessageResp
import net.ku.ku.data.api.response.DataResp

internal class TradeFragmentPresenterUpdateMemberWithdrawalLogRCoinDealTypeCancelClosure1x2x1(private val presenter: TradeFragmentPresenter, private val resp: DataResp<DataMessageResp>) : () -> Unit {

    override fun invoke() {
        presenter.fragment()?.updateDepositLogCancelResult(resp.data.message)
    }
}
