/*
 * Calls updateViewFail on the presenter's fragment; a null result from fragment() makes this a
 * no-op.
 */
package net.ku.ku.activity.member.memberTransfer

internal class TransferVerifyFragmentPresenterCreateMemberFundTransferLogCheckClosure1x1x1x4(private val presenter: TransferVerifyFragmentPresenter) : () -> Unit {

    override fun invoke() {
        presenter.fragment()?.updateViewFail()
    }
}
