/*
 * Handles the outcome of verifying a lobby protect cypher. In the status-code handler's lambda, an
 * error code of SC1384 or SC2001 opens the cypher error dialog. Any other code shows the general
 * lobby error message. A success only tells the fragment that verification passed and writes
 * nothing to the cache.
 */
package net.ku.ku.activity.gameList

import androidx.core.util.Pair

import net.ku.ku.activity.gameList.fragment.GameLobbyFragment
import net.ku.ku.data.api.response.DataMessageResp
import net.ku.ku.data.api.response.ErrorResp
import net.ku.ku.util.KuHelper
import net.ku.ku.value.StatusCode

class GameLobbyFragmentPresenterVerifyLobbyProtectCypherClosure1x1 internal constructor(
    private val pair: Pair<ErrorResp?, DataMessageResp?>,
    private val presenter: GameLobbyFragmentPresenterKt,
    private val fragment: GameLobbyFragment
) : () -> Unit {
    override fun invoke() {
        if (pair.first != null) {
            val errorResp = pair.first
            KuHelper.onApiStatusCode(errorResp, presenter.fragment()) {
                // The !! holds because pair is a val whose first side was checked non-null above.
                val code = StatusCode.getEnum(errorResp!!.error.code)
                when (code) {
                    StatusCode.SC1384, StatusCode.SC2001 -> {
                        fragment.showLobbyProtectCypherErrorDialog(code)
                    }
                    else -> fragment.showLobbyGamesErrorMsg(errorResp)
                }
                true
            }
        }
        if (pair.second != null) {
            fragment.doLobbyProtectSuccess()
        }
    }
}
