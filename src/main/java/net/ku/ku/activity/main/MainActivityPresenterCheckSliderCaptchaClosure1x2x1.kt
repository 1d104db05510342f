/*
 * Continues sign-in through the activity's slider captcha step, passing the response message
 * together with the captured sign-in request.
 */
package net.ku.ku.activity.main

import net.ku.ku.data.api.request.MemberSignInReq
import net.ku.ku.data.api.response.DataMessageResp

class MainActivityPresenterCheckSliderCaptchaClosure1x2x1(private val presenter: MainActivityPresenterKt, private val resp: DataMessageResp, private val memberSignInReq: MemberSignInReq) : ()->Unit {
    override fun invoke() {
        presenter.activity()?.let { activity ->
            activity.checkSliderCaptcha(resp.getData().message, memberSignInReq)
        }
    }
}
