/*
 * Passes the list of platform transfer game statuses from the response to the activity's
 * all-balance handler, and does nothing when there is no activity.
 */
package net.ku.ku.activity.main

import net.ku.ku.data.api.response.DataResp
import net.ku.ku.data.api.response.GetPlatformTransferGamesStatusResp

class MainActivityPresenterBalanceWindowGetPlatformTransferGamesStatusClosure1x1x1(private val presenter: MainActivityPresenterKt,private val resp: DataResp<List<GetPlatformTransferGamesStatusResp>>) : ()->Unit {
    override fun invoke() {
        presenter.activity()?.balanceWindowGetAllBalance(resp.getData())
    }
}
