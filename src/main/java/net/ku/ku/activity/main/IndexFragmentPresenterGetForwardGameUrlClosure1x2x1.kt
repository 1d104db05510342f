/*
 * When invoked, passes the forward-game URL response data to the presenter's fragment, together
 * with the captured event, game and useFragment flag.
 */
package net.ku.ku.activity.main

import net.ku.ku.data.api.response.DataResp
import net.ku.ku.data.api.response.GetForwardGameUrlResp
import net.ku.ku.value.Game

internal class IndexFragmentPresenterGetForwardGameUrlClosure1x2x1(private val presenter: IndexFragmentPresenter, private val event: Int, private val resp: DataResp<GetForwardGameUrlResp>,
                                   private val game: Game, private val useFragment: Boolean) : () -> Unit {

    override fun invoke() {
        // Nothing happens if fragment() returns null.
        presenter.fragment()?.goForwardGame(event, resp.data, game, useFragment)
    }
}
