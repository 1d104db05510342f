/*
 * Deferred action that takes the message from the data half of an error/data pair and reports it
 * through the fragment's cancel-result callback.
 */
package net.ku.ku.activity.member.trade

import androidx.core.util.Pair

import net.ku.ku.data.api.response.DataMessageResp
import net.ku.ku.data.api.response.DataResp
import net.ku.ku.data.api.response.ErrorResp

internal class TradeFragmentPresenterUpdateMemberWithdrawalLogDigitalPaymentDealTypeCancelClosure1x2x1(private val presenter: TradeFragmentPresenter, private val pair: Pair<ErrorResp?, DataResp<DataMessageResp>?>) : () -> Unit {

    override fun invoke() {
        // pair.second must be non-null whenever fragment() returns a fragment, or the !! throws;
        // with no fragment, the argument is never evaluated.
        presenter.fragment()?.updateDepositLogCancelResult(pair.second!!.data.message)
    }
}
