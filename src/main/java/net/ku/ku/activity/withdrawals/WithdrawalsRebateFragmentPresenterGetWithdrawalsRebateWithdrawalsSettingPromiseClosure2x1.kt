/*
 * Callback that reports an error with no response detail to the attached fragment, if there is
 * one.
 */
package net.ku.ku.activity.withdrawals

internal class WithdrawalsRebateFragmentPresenterGetWithdrawalsRebateWithdrawalsSettingPromiseClosure2x1(private val presenter: WithdrawalsRebateFragmentPresenterKt) : () -> Unit {

    override fun invoke() {
        presenter.fragment()?.getDataError(null)
    }
}
