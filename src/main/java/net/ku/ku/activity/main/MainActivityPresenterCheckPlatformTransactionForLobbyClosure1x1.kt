/*
 * Handles a lobby transfer-maintenance check for one game type, with the result arriving as a
 * pair. An error marks that game type's transfer as under maintenance in KuCache. A message clears
 * the flag and opens the transfer dialog. Both halves are checked independently, so both can run.
 */
package net.ku.ku.activity.main

import androidx.core.util.Pair
import net.ku.ku.data.api.response.DataMessageResp
import net.ku.ku.data.api.response.ErrorResp
import net.ku.ku.util.KuHelper
import net.ku.ku.value.Constant
import net.ku.ku.value.Game

class MainActivityPresenterCheckPlatformTransactionForLobbyClosure1x1(private val pair: Pair<ErrorResp, DataMessageResp>, private val presenter: MainActivityPresenterKt, private val gameType: String, private val game: Game) : ()->Unit {
    override fun invoke() {
        pair.first?.let {
            KuHelper.onApiStatusCode(it,presenter.activity()){false}
            KuCache.getInstance().setPlatformTransferMaintainEnableMap(gameType, true)
        }
        // Only this success half opens the transfer dialog, and it clears the maintenance flag for
        // gameType first.
        pair.second?.let{
            Constant.LOGGER.info("getTransferMaintainStatus:"+gameType+" ,"+it.getData().message)
            KuCache.getInstance().setPlatformTransferMaintainEnableMap(gameType, false)
            presenter.showTransferDialog(game)
        }
    }

}
