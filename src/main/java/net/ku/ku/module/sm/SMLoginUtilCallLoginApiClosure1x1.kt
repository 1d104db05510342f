/*
 * Handles the error and data pair from the forward-game-info call. An error either goes to the
 * shared status-code handler or ends the flow with a close message. Data is stored on the util,
 * then host resolution continues with its game token.
 */
package net.ku.ku.module.sm

import androidx.core.util.Pair
import net.ku.ku.data.api.response.DataResp
import net.ku.ku.data.api.response.ErrorResp
import net.ku.ku.module.common.appstate.ActivityPresenter
import net.ku.ku.module.lg.data.GetForwardGameInfoResp
import net.ku.ku.util.KuHelper
import net.ku.ku.value.StatusCode

internal class SMLoginUtilCallLoginApiClosure1x1(
    private val pair: Pair<ErrorResp?, DataResp<GetForwardGameInfoResp>?>,
    private val presenter: ActivityPresenter<*>,
    private val util: SMLoginUtil,
    private val isFirstDeposit: Boolean,
) : () -> Unit {
    override fun invoke() {
        pair.first?.let {
            val sc = StatusCode.getEnum(it.error.code)
            when {
                // For these five codes handling is delegated and control falls through to the data
                // check, so a pair carrying both parts still proceeds.
                sc == StatusCode.SC4000 ||
                        sc == StatusCode.SC4002 ||
                        sc == StatusCode.SC4001 ||
                        sc == StatusCode.SC4014 ||
                        sc == StatusCode.SC4018
                    -> KuHelper.onApiStatusCode(it, presenter.activity())
                else -> {
                    // Any other code shows the message and leaves invoke; with no activity, the
                    // elvis return leaves without a message.
                    util.showCloseSMMsg(presenter.activity() ?: return, it.error.message)
                    return
                }
            }
        }
        pair.second?.let {
            util.data = it.data
            val token = it.data.gameToken
            util.smHosts(SMLoginUtilCallLoginApiClosure1x1x2x1(util, token, isFirstDeposit))
        }
    }
}
