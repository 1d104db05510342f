/*
 * Notifies the activity of a slider captcha failure when an activity exists.
 */
package net.ku.ku.activity.main

class MainActivityPresenterCheckSliderCaptchaClosure1x1x1(private val presenter: MainActivityPresenterKt) : () -> Unit {
    override fun invoke() {
        presenter.activity()?.checkSliderCaptchaFailure()
    }

}
