/*
 * Shows the fetched balance data on the activity, then checks the transaction maintain setting for
 * the captured game type.
 */
package net.ku.ku.activity.main

import net.ku.ku.data.api.response.DataResp
import net.ku.ku.data.api.response.GetBalanceResp

class MainActivityPresenterGetBalanceForTransferClosure1x2x1(
    private val presenter: MainActivityPresenterKt,
    private val resp: DataResp<GetBalanceResp>,
    private val gameType: String
) : () -> Unit {
    override fun invoke() {
        presenter.activity()?.run {
            updateBalance(resp.data, null)
        }
        // This runs even when no activity is attached, because it sits outside the null-safe run
        // block.
        presenter.checkPlatformTransactionMaintainSettingEnable(gameType)
    }
}
