/*
 * Reports a data error with no ErrorResp to the presenter's fragment, and is a no-op when
 * fragment() is null.
 */
package net.ku.ku.activity.member.memberTransfer

internal class TransferVerifyFragmentPresenterGetMemberFrontendInfoClosure2x1(private val presenter: TransferVerifyFragmentPresenter) : () -> Unit {

    override fun invoke() {
        presenter.fragment()?.getDataError(null)
    }
}
