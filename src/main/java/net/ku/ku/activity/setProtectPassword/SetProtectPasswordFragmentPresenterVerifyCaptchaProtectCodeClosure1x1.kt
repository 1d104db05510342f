/*
 * Finishes captcha verification: a null errorResp counts as success and passes the entered captcha
 * on.
 */
package net.ku.ku.activity.setProtectPassword

import net.ku.ku.data.api.response.ErrorResp
import net.ku.ku.util.KuHelper

internal class SetProtectPasswordFragmentPresenterVerifyCaptchaProtectCodeClosure1x1(
    private val errorResp: ErrorResp?,
    private val presenter: SetProtectPasswordFragmentPresenter,
    private val captcha: String
) : () -> Unit {
    override fun invoke() {
        // also returns the non-null errorResp, so the run branch executes only when errorResp is
        // null.
        errorResp?.also {
            KuHelper.onApiStatusCode(it, presenter.fragment()) {
                // On error, KuHelper receives a block that resets the captcha check and returns
                // false.
                presenter.fragment()?.resetCheckCaptcha()
                false
            }
        } ?: run {
            presenter.fragment()?.successVerifyCaptcha(captcha)
        }
    }
}
