/*
 * Handles the result of the competence app-config request for one type. An error goes through the
 * shared status-code handler, and the fragment then re-checks its config. A success is stored in
 * the shared cache before logged-in info is requested for the same type.
 */
package net.ku.ku.activity.gameList

import androidx.core.util.Pair

import net.ku.ku.activity.gameList.fragment.GameLobbyFragment
import net.ku.ku.activity.main.KuCache
import net.ku.ku.data.api.response.DataResp
import net.ku.ku.data.api.response.ErrorResp
import net.ku.ku.data.api.response.GetCompetenceAppConfigResp
import net.ku.ku.util.KuHelper

class GameLobbyFragmentPresenterGetCompetenceAppConfigClosure1x1 internal constructor(
    private val pair: Pair<ErrorResp?, DataResp<GetCompetenceAppConfigResp>?>,
    private val fragment: GameLobbyFragment,
    private val type: Int,
    private val presenter: GameLobbyFragmentPresenterKt
) : () -> Unit {
    override fun invoke() {
        if (pair.first != null) {
            KuHelper.onApiStatusCode(pair.first)
            fragment.doCheckConfig(type)
        }
        if (pair.second != null) {
            KuCache.getInstance().updateCompetenceAppConfig(pair.second!!.data)
            presenter.getLoggedInInfo(type)
        }
    }
}
