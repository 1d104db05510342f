/*
 * When invoked, calls the presenter's getDepositBankMode and does nothing else.
 */
package net.ku.ku.activity.deposit.fragment.online

internal class DepositOnlineFragmentPresenterGetMemberDepositLogOnlinePayByAccountIDClosure1x2x1(
    private val presenter: DepositOnlineFragmentPresenter
): () -> Unit {
    override fun invoke() {
        presenter.getDepositBankMode()
    }
}
