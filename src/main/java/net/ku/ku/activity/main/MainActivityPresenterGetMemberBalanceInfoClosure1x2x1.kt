/*
 * Shows the response's balance amount on the activity under the tag ApiGetMainBalance with the
 * flag true, then refreshes the balance window.
 */
package net.ku.ku.activity.main

import net.ku.ku.data.api.response.DataResp
import net.ku.ku.data.api.response.GetBalanceResp

class MainActivityPresenterGetMemberBalanceInfoClosure1x2x1(
    private val presenter: MainActivityPresenterKt,
    private val resp: DataResp<GetBalanceResp>
) : () -> Unit {
    override fun invoke() {
        presenter.activity()?.run {
            updateDisplayPoint("ApiGetMainBalance", resp.data.balanceAmount, true)
        }
        // The activity is looked up again, and the refresh is skipped if either the activity or
        // its balanceWindow is null.
        presenter.activity()?.balanceWindow?.refreshAccountBalance("getMemberBalanceInfo")
    }
}
