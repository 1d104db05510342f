/*
 * Closure that asks the presenter's fragment to reload, and does nothing when fragment() returns
 * null.
 */
package net.ku.ku.activity.withdrawals

internal class UsdtFragmentPresenterCreateMemberWithdrawalLogDigiPayClosure1x1x3(private val presenter: UsdtFragmentPresenter) : () -> Unit {
    override fun invoke() {
        presenter.fragment()?.reload()
    }
}
