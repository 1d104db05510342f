/*
 * Takes a pair of an optional error response and an optional data response, and passes only the
 * data side's payload to the activity's config update; null is passed when that side is null.
 */
package net.ku.ku.activity.main

import androidx.core.util.Pair
import net.ku.ku.data.api.response.DataResp
import net.ku.ku.data.api.response.ErrorResp
import net.ku.ku.data.api.response.GetCompetenceAppConfigResp

class MainActivityPresenterGetCompetenceAppConfigClosure1x2x1(
    private val presenter: MainActivityPresenterKt,
    private val pair: Pair<ErrorResp?, DataResp<GetCompetenceAppConfigResp>?>
) : () -> Unit {
    override fun invoke() {
        presenter.activity()?.run {
            updateCompetenceAppConfig(pair.second?.data)
        }
    }
}
