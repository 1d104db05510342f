/*
 * Tells the activity the security captcha check failed, if an activity exists.
 */
package net.ku.ku.activity.main

class MainActivityPresenterCheckSecurityCaptchaClosure1x1x1(private val presenter: MainActivityPresenterKt) : ()->Unit {
    override fun invoke() {
        presenter.activity()?.checkSecurityCaptchaFailure()
    }
}
