/*
 * Calls the fragment's getDataError with null, giving no error detail, whenever a fragment is
 * present.
 */
package net.ku.ku.activity.withdrawals

internal class WithdrawalsFragmentPresenterGetMemberPersonalSettingPromiseClosure2x1(
    private val presenter: WithdrawalsFragmentPresenterKt
) : () -> Unit {
    override fun invoke() {
        presenter.fragment()?.getDataError(null)
    }
}
