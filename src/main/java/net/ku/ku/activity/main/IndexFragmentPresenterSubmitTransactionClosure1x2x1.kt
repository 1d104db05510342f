/*
 * Takes a transfer response for toGameType, clears that game type's transfer-maintain flag in
 * KuCache, sends the event, response data and amount to the fragment, and records the game type
 * for a later balance update.
 */
package net.ku.ku.activity.main

import java.math.BigDecimal

import net.ku.ku.R
import net.ku.ku.data.api.response.DataResp
import net.ku.ku.data.api.response.PlatformTransferResp
import net.ku.ku.value.Constant

internal class IndexFragmentPresenterSubmitTransactionClosure1x2x1(
    private val resp: DataResp<PlatformTransferResp>,
    private val toGameType: String,
    private val presenter: IndexFragmentPresenter,
    private val event: Int,
    private val transferAmount: BigDecimal?
) : Function0<Unit> {
    override fun invoke() {
        Constant.LOGGER.info("getTransferMaintainStatus:{} {}", resp.data.message)
        KuCache.getInstance().setPlatformTransferMaintainEnableMap(toGameType, false)
        presenter.fragment()?.updateTransactionResult(event, resp.data, transferAmount)
        val willUpdateBalanceList: MutableList<String> = KuCache.getInstance().willUpdateBalanceList
        willUpdateBalanceList.add(toGameType)
        // The cached list is written back under the WillUpdateBalanceList key; add does no
        // duplicate check, so a game type already listed is appended again.
        KuCache.getInstance().put(
            R.string.WillUpdateBalanceList,
            willUpdateBalanceList
        )
    }
}
