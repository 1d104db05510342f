/*
 * Calls getDataError(null) on the presenter's fragment, and skips the call when fragment() returns
 * null.
 */
package net.ku.ku.activity.withdrawals

internal class UsdtFragmentPresenterGetMemberGlobalWithdrawalLevelTypeSettingByLevelTypePromiseClosure2x1(private val presenter: UsdtFragmentPresenter) : Function0<Unit> {
    override fun invoke() {
        presenter.fragment()?.getDataError(null)
    }
}
