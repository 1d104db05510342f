/*
 * Failure callback that calls onFailAndResetBtnCaptcha on the presenter's fragment, and does
 * nothing when fragment() is null.
 */
package net.ku.ku.activity.memberRegister

internal class MemberRegisterFragmentPresenterCheckTodaySendCountWithIPAddressClosure2x1(private val presenter: MemberRegisterFragmentPresenter) : () -> Unit {

    override fun invoke() {
        presenter.fragment()?.onFailAndResetBtnCaptcha()
    }
}
