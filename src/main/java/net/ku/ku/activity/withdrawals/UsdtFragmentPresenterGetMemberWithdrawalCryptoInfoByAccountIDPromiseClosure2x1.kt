/*
 * Calls getDataError with no error response on the presenter's fragment, but only when fragment()
 * returns non-null.
 */
package net.ku.ku.activity.withdrawals

internal class UsdtFragmentPresenterGetMemberWithdrawalCryptoInfoByAccountIDPromiseClosure2x1(private val presenter: UsdtFragmentPresenter) : Function0<Unit> {
    override fun invoke() {
        presenter.fragment()?.getDataError(null)
    }
}
