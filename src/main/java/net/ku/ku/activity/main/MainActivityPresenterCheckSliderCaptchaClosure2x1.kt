/*
 * Builds a SimpleMessageDialog for a given Activity, with a listener that ignores its argument and
 * reports a slider captcha failure.
 */
package net.ku.ku.activity.main

import android.app.Activity
import net.ku.ku.dialog.SimpleMessageDialog

class MainActivityPresenterCheckSliderCaptchaClosure2x1(private val presenter: MainActivityPresenterKt) : (Activity)->SimpleMessageDialog {
    override fun invoke(activity: Activity): SimpleMessageDialog {
        return SimpleMessageDialog(activity).apply {
            setListener { _ ->
                presenter.activityCall {
                    presenter.activity()?.checkSliderCaptchaFailure()
                }
            }
        }
    }
}
