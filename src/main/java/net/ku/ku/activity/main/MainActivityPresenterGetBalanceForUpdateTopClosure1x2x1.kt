/*
 * Shows the response's balance amount under the same tag and false flag as the zero-balance
 * closure; resp.data is read only when an activity exists.
 */
package net.ku.ku.activity.main

import net.ku.ku.data.api.response.DataResp
import net.ku.ku.data.api.response.GetBalanceResp

class MainActivityPresenterGetBalanceForUpdateTopClosure1x2x1(
    private val presenter: MainActivityPresenterKt,
    private val resp: DataResp<GetBalanceResp>
) : () -> Unit {
    override fun invoke() {
        presenter.activity()?.run {
            updateDisplayPoint("ApiGetBalanceForUpdateTop", resp.data.balanceAmount, false)
        }
    }
}
