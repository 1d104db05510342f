/*
 * Reports a data error with a null ErrorResp to the presenter's fragment, if fragment() returns
 * one.
 */
package net.ku.ku.activity.member.memberTransfer

internal class TransferVerifyFragmentPresenterGetMemberCenterSwitchClosure1x2x2(private val presenter: TransferVerifyFragmentPresenter) : () -> Unit {

    override fun invoke() {
        presenter.fragment()?.getDataError(null)
    }
}
