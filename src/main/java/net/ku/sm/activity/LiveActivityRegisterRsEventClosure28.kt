/*
 * Handles the primary websocket's re-established push: unless testProject, it re-checks login,
 * then requests DI and version and reconnects views, passing fromCloseAll, which is false for a
 * null push.
 */
package net.ku.sm.activity

import net.ku.sm.service.push.PWsNoCon2Establish

internal class LiveActivityRegisterRsEventClosure28(
    private val testProject: Boolean,
    private val activity: LiveActivity
) : (PWsNoCon2Establish?) -> Unit {

    override fun invoke(establish: PWsNoCon2Establish?) {
        if(!testProject){
            activity.presenter.checkLogin()
        }

        val byCloseAll = establish?.fromCloseAll ?: false
        activity.getDI(byCloseAll)
        activity.getVersion()
        activity.doReconnect(byCloseAll, "onPWsNoCon2Establish")
    }
}
