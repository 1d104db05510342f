/*
 * Deferred callback that hands a TS live URL response to the presenter's activity as a
 * Game.TSBroadcast result.
 */
package net.ku.ku.activity.webView

import net.ku.ku.data.api.response.DataResp
import net.ku.ku.data.api.response.GetForwardGameUrlResp
import net.ku.ku.value.Game

internal class NewWebViewActivityPresenterGetForwardTSOnLiveUrlClosure1x2x1(
    private val presenter: NewWebViewActivityPresenter,
    private val resp: DataResp<GetForwardGameUrlResp?>,
    private val webDomain: String
) : () -> Unit {

    override fun invoke() {
        val activity = presenter.activity()
        // The response fills the second slot and the lobby slot stays null; nothing runs without
        // an activity.
        activity?.updatePlatformGameResult(Game.TSBroadcast, resp.data, null, webDomain)
    }
}
