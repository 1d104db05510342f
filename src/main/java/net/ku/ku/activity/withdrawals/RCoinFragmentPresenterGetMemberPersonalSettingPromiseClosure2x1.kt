/*
 * Reports a personal setting failure that carries no response by passing null to getDataError.
 */
package net.ku.ku.activity.withdrawals

internal class RCoinFragmentPresenterGetMemberPersonalSettingPromiseClosure2x1(private val presenter: RCoinFragmentPresenter) : () -> Unit {
    override fun invoke() {
        presenter.fragment()?.getDataError(null)
    }
}
