/*
 * Runs with the resolved hosts: it copies the current account info, adds the session id and
 * deposit flag, and reports login success, setting isLoginDone when that call's completion block
 * runs.
 */
package net.ku.ku.module.sm

import net.ku.sm.data.SmHosts
import net.ku.sm.util.login.SmInfo

internal class SMLoginUtilCallLoginApiClosure1x1x2x1(
    private val util: SMLoginUtil,
    private val sid: String,
    private val isFirstDeposit: Boolean
) : (SmHosts) -> Unit {
    override fun invoke(smhost: SmHosts) {
        val accountInfo = util.getAccountInfo()
        accountInfo.sid = sid
        accountInfo.isDeposit = isFirstDeposit
        util.L.loginSuccess(SmInfo(accountInfo, smhost)) {
            util.isLoginDone = true
        }
    }
}
