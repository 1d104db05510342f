/*
 * On a failed verify-mode request, has the fragment fail and reset its captcha button.
 */
package net.ku.ku.activity.memberRegister

internal class MemberRegisterFragmentPresenterGetVerifyModeClosure2x1(private val presenter: MemberRegisterFragmentPresenter) : () -> Unit {

    override fun invoke() {
        presenter.fragment()?.onFailAndResetBtnCaptcha()

    }
}
