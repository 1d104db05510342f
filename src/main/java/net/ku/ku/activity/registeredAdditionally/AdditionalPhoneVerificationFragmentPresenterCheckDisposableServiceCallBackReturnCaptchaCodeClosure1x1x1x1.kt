/*
 * Builds, for a given Activity, a SimpleMessageDialog that cannot be cancelled by the back key or
 * by a tap outside it.
 */
package net.ku.ku.activity.registeredAdditionally

import android.app.Activity

import net.ku.ku.dialog.SimpleMessageDialog

class AdditionalPhoneVerificationFragmentPresenterCheckDisposableServiceCallBackReturnCaptchaCodeClosure1x1x1x1(private val presenter: AdditionalPhoneVerificationFragmentPresenter): (Activity) -> SimpleMessageDialog {
    override fun invoke(activity: Activity): SimpleMessageDialog {
        return SimpleMessageDialog(activity).apply {
            setCancelable(false)
            setCanceledOnTouchOutside(false)
            // The listener reports the captcha-code callback failure to the presenter's fragment,
            // if fragment() still returns one at that time.
            setListener {
                presenter.fragment()?.checkDisposableServiceCallBackReturnCaptchaCodeFail()
            }
        }
    }
}
