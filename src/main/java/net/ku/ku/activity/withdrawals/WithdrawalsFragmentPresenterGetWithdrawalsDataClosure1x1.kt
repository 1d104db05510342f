/*
 * Calls updateView(false) on the presenter's fragment when one is returned; otherwise it does
 * nothing.
 */
package net.ku.ku.activity.withdrawals

internal class WithdrawalsFragmentPresenterGetWithdrawalsDataClosure1x1(
    private val presenter: WithdrawalsFragmentPresenterKt
) : () -> Unit {
    override fun invoke() {
        presenter.fragment()?.run {
            updateView(false)
        }
    }
}
