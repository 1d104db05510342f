/*
 * Reports to the fragment, if one is attached, that captcha registration verification passed.
 */
package net.ku.ku.activity.memberRegister

internal class MemberRegisterFragmentPresenterVerifyCaptchaRegisterClosure1x2(private val presenter: MemberRegisterFragmentPresenter) : () -> Unit {

    override fun invoke() {
        presenter.fragment()?.verifyCaptchaRegister(true)

    }
}
