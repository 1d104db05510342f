/*
 * Calls checkWebBankDeposit with no detail record and the captured position; skipped when
 * fragment() is null.
 */
package net.ku.ku.activity.deposit

internal class DepositFragmentPresenterGetMemberDepositLogAccountBookByAccountIDClosure1x1x1(private val presenter: DepositFragmentPresenter,
                                              private val position: Int) : () -> Unit {
    override fun invoke() {
        presenter.fragment()?.checkWebBankDeposit(null, position)
    }
}
