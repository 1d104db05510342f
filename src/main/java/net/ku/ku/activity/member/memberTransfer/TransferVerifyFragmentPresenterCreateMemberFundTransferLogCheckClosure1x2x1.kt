/*
 * Sends the presenter's fragment to goToTransfer, or does nothing when fragment() returns null.
 */
package net.ku.ku.activity.member.memberTransfer

internal class TransferVerifyFragmentPresenterCreateMemberFundTransferLogCheckClosure1x2x1(private val presenter: TransferVerifyFragmentPresenter) : () -> Unit {

    override fun invoke() {
        presenter.fragment()?.goToTransfer()
    }
}
