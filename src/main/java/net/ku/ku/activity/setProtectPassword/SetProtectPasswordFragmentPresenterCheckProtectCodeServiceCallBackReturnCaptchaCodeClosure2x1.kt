/*
 * Deferred callback that only calls resetBtnSendCaptcha, and does nothing once
 * presenter.fragment() returns null.
 */
package net.ku.ku.activity.setProtectPassword

internal class SetProtectPasswordFragmentPresenterCheckProtectCodeServiceCallBackReturnCaptchaCodeClosure2x1(
    private val presenter: SetProtectPasswordFragmentPresenter
) : () -> Unit {
    override fun invoke() {
        presenter.fragment()?.resetBtnSendCaptcha()
    }
}
