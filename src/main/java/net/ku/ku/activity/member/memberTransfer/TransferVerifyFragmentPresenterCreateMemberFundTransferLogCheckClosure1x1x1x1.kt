/*
 * Reports a failed view update to the presenter's fragment, provided fragment() is non-null when
 * invoked.
 */
package net.ku.ku.activity.member.memberTransfer

internal class TransferVerifyFragmentPresenterCreateMemberFundTransferLogCheckClosure1x1x1x1(private val presenter: TransferVerifyFragmentPresenter) : () -> Unit {

    override fun invoke() {
        presenter.fragment()?.updateViewFail()
    }
}
