/*
 * Callback that passes the captured captcha string to the fragment's checkCellPhoneIsExist, and
 * does nothing when presenter.fragment() is null.
 */
package net.ku.ku.activity.memberRegister

internal class MemberRegisterFragmentPresenterCheckCellPhoneIsExistClosure1x1(private val presenter: MemberRegisterFragmentPresenter, private val captcha: String) : () -> Unit {

    override fun invoke() {
        presenter.fragment()?.checkCellPhoneIsExist(captcha)
    }
}
