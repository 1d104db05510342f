/*
 * Asks the presenter's fragment to show its message pop fragment, and is skipped when fragment()
 * is null.
 */
package net.ku.ku.activity.member.memberTransfer

internal class TransferVerifyFragmentPresenterCreateMemberFundTransferLogCheckClosure1x1x1x3(private val presenter: TransferVerifyFragmentPresenter) : () -> Unit {

    override fun invoke() {
        presenter.fragment()?.showMessagePopFragment()
    }
}
