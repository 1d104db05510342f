/*
 * Calls getDataError(null) on the presenter's fragment when invoked, and does nothing if
 * fragment() returns null.
 */
package net.ku.ku.activity.withdrawals

internal class UsdtFragmentPresenterGetMemberWithdrawalCryptoLimitSurchargeSettingPromiseClosure2x1(private val presenter: UsdtFragmentPresenter) : Function0<Unit> {
    override fun invoke() {
        presenter.fragment()?.getDataError(null)
    }
}
