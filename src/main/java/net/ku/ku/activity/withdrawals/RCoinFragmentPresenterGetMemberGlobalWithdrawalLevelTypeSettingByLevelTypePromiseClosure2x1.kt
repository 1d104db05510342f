/*
 * Reports a level-type setting failure that has no response body by calling getDataError with
 * null.
 */
package net.ku.ku.activity.withdrawals

internal class RCoinFragmentPresenterGetMemberGlobalWithdrawalLevelTypeSettingByLevelTypePromiseClosure2x1(private val presenter: RCoinFragmentPresenter) : () -> Unit {
    override fun invoke() {
        presenter.fragment()?.getDataError(null)
    }
}
