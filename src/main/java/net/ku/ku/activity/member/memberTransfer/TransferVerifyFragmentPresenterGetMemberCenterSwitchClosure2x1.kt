/*
 * Calls getDataError(null) on the presenter's fragment, so no error detail is passed; it is
 * skipped without a fragment.
 */
package net.ku.ku.activity.member.memberTransfer

internal class TransferVerifyFragmentPresenterGetMemberCenterSwitchClosure2x1(private val presenter: TransferVerifyFragmentPresenter) : () -> Unit {

    override fun invoke() {
        presenter.fragment()?.getDataError(null)
    }
}
