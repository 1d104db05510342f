/*
 * Deferred callback that passes a lobby game URL response, with its game and web domain, to the
 * presenter's current activity.
 */
package net.ku.ku.activity.webView

import net.ku.ku.data.api.response.DataResp
import net.ku.ku.data.api.response.GetForwardLobbyGameUrlResp
import net.ku.ku.value.Game

internal class NewWebViewActivityPresenterGetForwardLobbyGameUrlClosure1x2x1(
    private val presenter: NewWebViewActivityPresenter,
    private val game: Game,
    private val resp: DataResp<GetForwardLobbyGameUrlResp?>,
    private val webDomain: String
) : () -> Unit {

    override fun invoke() {
        val activity = presenter.activity()
        // Lobby data fills the third slot and the second stays null; nothing happens if there is
        // no activity.
        activity?.updatePlatformGameResult(game, null, resp.data, webDomain)
    }
}
