/*
 * Calls goToTransfer on the presenter's fragment, and is a no-op when fragment() returns null.
 */
package net.ku.ku.activity.member.memberTransfer

internal class TransferVerifyFragmentPresenterCreateMemberFundTransferLogCheckClosure2x1(private val presenter: TransferVerifyFragmentPresenter) : () -> Unit {

    override fun invoke() {
        presenter.fragment()?.goToTransfer()
    }
}
