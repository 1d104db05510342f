/*
 * Hands a received anchor balance response to the balance window, and does nothing when the
 * presenter's activity or that activity's balance window is null.
 */
package net.ku.ku.activity.main

import net.ku.ku.data.api.response.DataResp
import net.ku.ku.data.api.response.GetAnchorBalanceResp

class MainActivityPresenterBalanceWindowGetAnchorBalanceClosure1x2x1(private val presenter:MainActivityPresenterKt,private val resp: DataResp<GetAnchorBalanceResp>): ()->Unit {
    override fun invoke() {
        presenter.activity()?.let { activity -> activity.balanceWindow?.updateAnchorBalance(resp) }
    }
}
