/*
 * Starts the slider captcha on the activity using the message string from the security captcha
 * response's data.
 */
package net.ku.ku.activity.main

import net.ku.ku.data.api.response.DataMessageResp

class MainActivityPresenterCheckSecurityCaptchaClosure1x2x1(private val presenter: MainActivityPresenterKt, private val resp: DataMessageResp) : ()->Unit {
    override fun invoke() {
        presenter.activity()?.let { activity ->
            activity.checkSliderCaptcha(resp.getData().message)
        }
    }
}
