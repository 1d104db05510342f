/*
 * Has the same effect as GetMemberBalanceInfoClosure1x2x1: the same ApiGetMainBalance tag, the
 * true flag, and the getMemberBalanceInfo refresh label, and the refresh is skipped without an
 * activity or balanceWindow.
 */
package net.ku.ku.activity.main

import net.ku.ku.data.api.response.DataResp
import net.ku.ku.data.api.response.GetBalanceResp

class MainActivityPresenterGetMemberBalanceInfoForTransferClosure1x2x1(
    private val presenter: MainActivityPresenterKt,
    private val resp: DataResp<GetBalanceResp>
) : () -> Unit {
    override fun invoke() {
        presenter.activity()?.run {
            updateDisplayPoint("ApiGetMainBalance", resp.data.balanceAmount, true)
        }
        presenter.activity()?.balanceWindow?.refreshAccountBalance("getMemberBalanceInfo")
    }
}
