/*
 * Deferred callback that only calls resetBtnSendCaptcha, skipped when presenter.fragment() returns
 * null.
 */
package net.ku.ku.activity.setProtectPassword

internal class SetProtectPasswordFragmentPresenterCreateMemberServiceCenterCallbackClosure2x1(
    private val presenter: SetProtectPasswordFragmentPresenter
) : () -> Unit {
    override fun invoke() {
        presenter.fragment()?.resetBtnSendCaptcha()
    }
}
