/*
 * Shows the response's balance amount under the tag ApiGetMemberBalanceInfoForTimer with the flag
 * true, then refreshes the balance window using its own timer label.
 */
package net.ku.ku.activity.main

import net.ku.ku.data.api.response.DataResp
import net.ku.ku.data.api.response.GetBalanceResp

class MainActivityPresenterGetMemberBalanceInfoForTimerClosure1x2x1(
    private val presenter: MainActivityPresenterKt,
    private val resp: DataResp<GetBalanceResp>
) : () -> Unit {
    override fun invoke() {
        presenter.activity()?.run {
            updateDisplayPoint("ApiGetMemberBalanceInfoForTimer", resp.data.balanceAmount, true)
        }
        // The refresh is skipped when the activity or its balanceWindow is null, independently of
        // the display update above.
        presenter.activity()?.balanceWindow?.refreshAccountBalance("getMemberBalanceInfoForTimer")
    }
}
