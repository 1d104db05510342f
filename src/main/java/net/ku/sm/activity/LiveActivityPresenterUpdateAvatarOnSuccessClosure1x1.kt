/*
 * Handles an avatar-update response. On SAC0 the activity, if present, receives the new
 * headShotUrl; other codes go to the presenter's default error message.
 */
package net.ku.sm.activity

import net.ku.sm.api.resp.UpdateAvatarResp
import net.ku.sm.value.SMApiCode

class LiveActivityPresenterUpdateAvatarOnSuccessClosure1x1(private val resp: UpdateAvatarResp, private val presenter: LiveActivityPresenter) : () -> Unit {


    override fun invoke() {
        val code = SMApiCode.getEnum(resp.error)
        if (code == SMApiCode.SAC0) {
            presenter.activity()?.updateAvatar(resp.headShotUrl)
        } else {
            presenter.defaultErrorMsg(code)
        }

    }


}
