/*
 * Deferred action that tells the fragment there are no trade records; it is skipped when
 * fragment() returns null.
 */
package net.ku.ku.activity.member.trade

internal class TradeFragmentPresenterGetMemberTransactionRecordsClosure1x1x1x1(private val presenter: TradeFragmentPresenter) : () -> Unit {

    override fun invoke() {
        presenter.fragment()?.noTradeData()
    }
}
