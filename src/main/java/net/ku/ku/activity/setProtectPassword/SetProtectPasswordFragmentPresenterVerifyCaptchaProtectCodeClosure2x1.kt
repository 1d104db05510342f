/*
 * Callback that makes the presenter's fragment reset its captcha check, and does nothing when
 * fragment() returns null.
 */
package net.ku.ku.activity.setProtectPassword

internal class SetProtectPasswordFragmentPresenterVerifyCaptchaProtectCodeClosure2x1(
    private val presenter: SetProtectPasswordFragmentPresenter,
) : () -> Unit {
    override fun invoke() {
        presenter.fragment()?.resetCheckCaptcha()
    }
}
