/*
 * Callback that asks the attached fragment to refresh its view, passing false.
 */
package net.ku.ku.activity.withdrawals

internal class WithdrawalsRebateFragmentPresenterGetWithdrawalsDataClosure1x1(private val presenter: WithdrawalsRebateFragmentPresenterKt) : () -> Unit {

    override fun invoke() {
        presenter.fragment()?.updateView(false)
    }
}
