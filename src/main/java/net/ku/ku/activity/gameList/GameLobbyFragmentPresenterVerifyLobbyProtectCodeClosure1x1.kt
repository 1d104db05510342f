/*
 * Handles the outcome of verifying a lobby protect code for one game. An error goes to the
 * status-code handler with the presenter's fragment, and the handler's lambda shows the error on
 * the lobby fragment. On success the fragment is told that verification passed, and the returned
 * message is cached.
 */
package net.ku.ku.activity.gameList

import androidx.core.util.Pair

import net.ku.ku.activity.gameList.fragment.GameLobbyFragment
import net.ku.ku.activity.main.KuCache
import net.ku.ku.data.api.response.DataMessageResp
import net.ku.ku.data.api.response.ErrorResp
import net.ku.ku.util.KuHelper

class GameLobbyFragmentPresenterVerifyLobbyProtectCodeClosure1x1 internal constructor(
    private val pair: Pair<ErrorResp?, DataMessageResp?>,
    private val presenter: GameLobbyFragmentPresenterKt,
    private val fragment: GameLobbyFragment,
    private val gameID: String?
) : () -> Unit {
    override fun invoke() {
        if (pair.first != null) {
            val errorResp = pair.first!!
            KuHelper.onApiStatusCode(errorResp, presenter.fragment()) {
                fragment.showLobbyGamesErrorMsg(errorResp)
                true
            }
        }
        if (pair.second != null) {
            fragment.doLobbyProtectSuccess()
            // Cache the returned cypher together with the time it was received
            KuCache.getInstance().put(gameID + "_cypher", pair.second!!.data.message)
            // gameID is nullable, and Kotlin's String?.plus turns a null ID into the text "null".
            // Every null ID therefore shares the same pair of cache keys.
            KuCache.getInstance().put(gameID + "_cypherTime", System.currentTimeMillis())
        }
    }
}
