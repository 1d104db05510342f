/*
 * Deferred callback that hands a video forum URL response to the presenter's activity as a
 * Game.TSCinemas result.
 */
package net.ku.ku.activity.webView

import net.ku.ku.data.api.response.DataResp
import net.ku.ku.data.api.response.GetForwardGameUrlResp
import net.ku.ku.value.Game

internal class NewWebViewActivityPresenterGetForwardVideoForumUrlClosure1x2x1(
    private val presenter: NewWebViewActivityPresenter,
    private val resp: DataResp<GetForwardGameUrlResp?>,
    private val webDomain: String
) : () -> Unit {

    override fun invoke() {
        val activity = presenter.activity()
        // The response fills the second slot and the lobby slot stays null; nothing runs without
        // an activity.
        activity?.updatePlatformGameResult(Game.TSCinemas, resp.data, null, webDomain)
    }
}
