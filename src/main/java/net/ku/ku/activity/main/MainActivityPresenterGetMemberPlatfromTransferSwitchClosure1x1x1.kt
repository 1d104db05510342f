/*
 * Writes the transfer switch data into the cache, and only when that call returns true does the
 * activity show the maintain status along with the captured isAllMaintain flag.
 */
package net.ku.ku.activity.main

import net.ku.ku.data.api.response.DataResp
import net.ku.ku.data.api.response.GetMemberPlatfromTransferSwitchResp

class MainActivityPresenterGetMemberPlatfromTransferSwitchClosure1x1x1(
    private val resp: DataResp<GetMemberPlatfromTransferSwitchResp>,
    private val presenter: MainActivityPresenterKt,
    private val isAllMaintain: Boolean
) : () -> Unit {
    override fun invoke() {
        // A false return skips the UI update entirely, even when an activity is attached.
        if (KuCache.getInstance().setMemberPlatfromTransferSwitch(resp.data)) {
            presenter.activity()?.memberWindowshowMaintainStatus(resp.data, isAllMaintain)
        }
    }
}
