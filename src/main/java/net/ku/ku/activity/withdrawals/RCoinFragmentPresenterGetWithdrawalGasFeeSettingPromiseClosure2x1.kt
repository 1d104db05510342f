/*
 * Reports a gas fee setting failure that has no response by passing null to getDataError.
 */
package net.ku.ku.activity.withdrawals

internal class RCoinFragmentPresenterGetWithdrawalGasFeeSettingPromiseClosure2x1(private val presenter: RCoinFragmentPresenter) : () -> Unit {
    override fun invoke() {
        presenter.fragment()?.getDataError(null)
    }
}
