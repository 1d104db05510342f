/*
 * Handles a private-time response. On SAC0 the activity, if present, is given totalTime; any other
 * code goes to the presenter's default error message.
 */
package net.ku.sm.activity

import net.ku.sm.api.resp.GetPrivateTimeResp
import net.ku.sm.value.SMApiCode

class LiveActivityPresenterGetPrivateTimeOnSuccessClosure1x1(private val resp: GetPrivateTimeResp, private val presenter: LiveActivityPresenter) : () -> Unit {


    override fun invoke() {
        val code = SMApiCode.getEnum(resp.error)
        if (code == SMApiCode.SAC0) {
            presenter.activity()?.updatePrivateTime(resp.totalTime)
        } else {
            presenter.defaultErrorMsg(code)
        }
    }


}
