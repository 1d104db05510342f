/*
 * Passes the config response's data to the activity's footer bar update, not to the config update
 * that the pair-based closure uses.
 */
package net.ku.ku.activity.main

import net.ku.ku.data.api.response.DataResp
import net.ku.ku.data.api.response.GetCompetenceAppConfigResp

class MainActivityPresenterGetCompetenceAppConfigForTimerClosure1x2x1(
    private val presenter: MainActivityPresenterKt,
    private val resp: DataResp<GetCompetenceAppConfigResp>
) : () -> Unit {
    override fun invoke() {
        presenter.activity()?.run {
            updateFooterBar(resp.data)
        }
    }
}
