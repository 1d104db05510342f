/*
 * Callback that reports phoneIsRegistered to the presenter's fragment, and does nothing when
 * presenter.fragment() returns null.
 */
package net.ku.ku.activity.memberRegister

internal class MemberRegisterFragmentPresenterCheckCellPhoneIsVerifiedOrOverLimitClosure1x1x1x1(private val presenter: MemberRegisterFragmentPresenter) : () -> Unit {

    override fun invoke() {
        presenter.fragment()?.phoneIsRegistered()
    }
}
