/*
 * Takes the error/data pair from a balance request and pushes the resulting amount to the lobby
 * fragment's display. Each update runs through the presenter's main-thread runner, which is bound
 * to the session's lifecycle. The two sides of the pair are checked independently, so a pair
 * holding both posts zero first and then the balance.
 */
package net.ku.ku.activity.gameList

import androidx.core.util.Pair

import java.math.BigDecimal

import net.ku.ku.activity.gameList.fragment.GameLobbyFragment
import net.ku.ku.data.api.response.DataResp
import net.ku.ku.data.api.response.ErrorResp
import net.ku.ku.data.api.response.GetBalanceResp
import net.ku.ku.module.common.appstate.FragmentPresenter

class GameLobbyFragmentPresenterGetBalanceForUpdateTopClosure1x1 internal constructor(
    private val pair: Pair<ErrorResp?, DataResp<GetBalanceResp>?>,
    private val presenter: GameLobbyFragmentPresenterKt,
    private val session: FragmentPresenter.Session<GameLobbyFragment>,
    private val fragment: GameLobbyFragment
) : () -> Unit {
    override fun invoke() {
        // On error the displayed balance falls back to zero
        if (pair.first != null) {
            presenter.runOnMainThreadInLifecycle({ fragment.updateDisplayPoint(BigDecimal.ZERO) }, session)
        }
        if (pair.second != null) {
            // The response is copied into a local so the posted lambda captures a non-null value
            // instead of the pair.
            val resp = pair.second!!
            presenter.runOnMainThreadInLifecycle(
                { fragment.updateDisplayPoint(resp.data.balanceAmount) },
                session
            )
        }
    }
}
