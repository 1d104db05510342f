/*
 * Deferred action that shows the cancel response's message on the fragment; it is skipped when
 * presenter.fragment() returns null.
 */
package net.ku.ku.activity.member.trade

import net.ku.ku.data.api.response.DataMessageResp

internal class TradeFragmentPresenterUpdateMemberDepositLogCancelClosure1x2x1(private val presenter: TradeFragmentPresenter, private val resp: DataMessageResp) : () -> Unit {

    override fun invoke() {
        presenter.fragment()?.updateDepositLogCancelResult(resp.message)
    }
}
