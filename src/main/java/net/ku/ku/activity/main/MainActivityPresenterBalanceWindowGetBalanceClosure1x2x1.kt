/*
 * Delivers one game's balance result to the activity, choosing between the error path and a
 * service-list update by the isMaintain flag fixed at construction.
 */
package net.ku.ku.activity.main

import net.ku.ku.data.api.response.DataResp
import net.ku.ku.data.api.response.GetBalanceResp

class MainActivityPresenterBalanceWindowGetBalanceClosure1x2x1(private val isMaintain: Boolean,private val presenter: MainActivityPresenterKt, private val gameType: String, private val subGameType: String, private val resp: DataResp<GetBalanceResp>) : ()->Unit {
    override fun invoke() {
        // Maintenance goes through the error handler with a null error, so resp is never read in
        // this branch.
        if(isMaintain){
            presenter.activity()?.balanceWindowGetBalanceError(gameType, subGameType, null)
        }else{
            presenter.activity()?.let { activity ->
                activity.balanceWindow?.updateServiceList(gameType, subGameType, resp.getData())
            }
        }
    }
}
