/*
 * Deferred action that forwards the response's trade list to the fragment whenever fragment() is
 * not null.
 */
package net.ku.ku.activity.member.trade

import net.ku.ku.data.api.response.TradeRespKt

internal class TradeFragmentPresenterGetMemberTransactionRecordsClosure1x2x1(private val presenter: TradeFragmentPresenter, private val resp: TradeRespKt) : () -> Unit {

    override fun invoke() {
        // The cast throws ClassCastException unless resp.data is a TradeRespKt.TradeDataList.
        presenter.fragment()?.updateTradeList(resp.data as TradeRespKt.TradeDataList)
    }
}
