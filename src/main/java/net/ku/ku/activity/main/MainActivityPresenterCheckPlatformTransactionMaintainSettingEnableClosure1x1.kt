/*
 * Handles the transfer-maintenance setting check for one game type. An error response flags
 * maintenance in KuCache and calls updateTransferMaintain(0). A message response only logs and
 * clears the flag, and no dialog is opened.
 */
package net.ku.ku.activity.main

import androidx.core.util.Pair
import net.ku.ku.data.api.response.DataMessageResp
import net.ku.ku.data.api.response.ErrorResp
import net.ku.ku.util.KuHelper
import net.ku.ku.value.Constant

class MainActivityPresenterCheckPlatformTransactionMaintainSettingEnableClosure1x1(private val pair: Pair<ErrorResp?, DataMessageResp?>, private val presenter: MainActivityPresenterKt, private val gameType: String) : ()->Unit {
    override fun invoke() {
        pair.first?.let {
            // The lambda given to onApiStatusCode returns true here, while the lobby closure
            // passes one returning false.
            KuHelper.onApiStatusCode(it,presenter.activity()){true}
            KuCache.getInstance().setPlatformTransferMaintainEnableMap(gameType, true)
            presenter.activity()?.updateTransferMaintain(0)
        }
        // Either half of the pair may be null; each non-null half is handled on its own, so both
        // may run.
        pair.second?.let {
            Constant.LOGGER.info("getTransferMaintainStatus gameType:$gameType, message:${it.getData().message}")
            KuCache.getInstance().setPlatformTransferMaintainEnableMap(gameType, false)
        }
    }

}
