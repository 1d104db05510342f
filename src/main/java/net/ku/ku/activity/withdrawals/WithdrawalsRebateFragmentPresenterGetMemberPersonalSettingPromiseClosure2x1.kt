/*
 * Reports a failed personal-setting fetch by calling the fragment's getDataError with null.
 */
package net.ku.ku.activity.withdrawals

class WithdrawalsRebateFragmentPresenterGetMemberPersonalSettingPromiseClosure2x1(
    private val presenter: WithdrawalsRebateFragmentPresenterKt
) : () -> Unit {
    override fun invoke() {
        presenter.fragment()?.apply {
            getDataError(null)
        }
    }
}
