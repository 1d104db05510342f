/*
 * Delivers a successful balance response to the fragment, then asks the presenter for the game
 * type's maintenance status.
 */
package net.ku.ku.activity.main

import net.ku.ku.data.api.response.DataResp
import net.ku.ku.data.api.response.GetBalanceResp

internal class IndexFragmentPresenterGetBalanceClosure1x2x1(private val presenter: IndexFragmentPresenter, private val event: Int, private val resp: DataResp<GetBalanceResp>, private val gameType: String) : () -> Unit {

    override fun invoke() {
        presenter.fragment()?.updateBalance(event, resp.data, null)
        // Runs after the balance update and is not guarded by fragment(), so the maintenance check
        // for gameType starts even with no fragment.
        presenter.getPlatformMaintainStatus(gameType)
    }
}
