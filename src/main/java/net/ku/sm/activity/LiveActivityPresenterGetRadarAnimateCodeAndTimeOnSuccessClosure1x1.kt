/*
 * Handles a radar animate-code response. On SAC0 it passes the response values to the caller's
 * func; otherwise it shows the presenter's default error message.
 */
package net.ku.sm.activity

import net.ku.sm.api.resp.GetRadarRadarAnimateCodeResp
import net.ku.sm.value.SMApiCode

class LiveActivityPresenterGetRadarAnimateCodeAndTimeOnSuccessClosure1x1(
    private val resp: GetRadarRadarAnimateCodeResp,
    private val func: (time: String, raCode: String) -> Unit,
    private val presenter: LiveActivityPresenter
) : () -> Unit {

    override fun invoke() {

        val code = SMApiCode.getEnum(resp.error)
        if (code == SMApiCode.SAC0) {

            // Argument order matters: time comes first, then the animate code.
            func(resp.time, resp.radarAnimateCode)

        } else {
            presenter.defaultErrorMsg(code)
        }
    }


}
