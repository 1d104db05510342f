/*
 * Hands the captured response's data to the activity's anchor balance update when invoked; if no
 * activity is attached, the response is dropped.
 */
package net.ku.ku.activity.main

import net.ku.ku.data.api.response.DataResp
import net.ku.ku.data.api.response.GetAnchorBalanceResp

class MainActivityPresenterGetAnchorBalanceClosure1x2x1(
    private val presenter: MainActivityPresenterKt,
    private val resp: DataResp<GetAnchorBalanceResp>
) : () -> Unit {
    override fun invoke() {
        presenter.activity()?.run {
            updateAnchorBalance(resp.data)
        }
    }
}
