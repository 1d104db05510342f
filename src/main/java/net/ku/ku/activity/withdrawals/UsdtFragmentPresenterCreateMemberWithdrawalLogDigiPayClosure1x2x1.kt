/*
 * Closure that tells the fragment a withdrawal-log creation succeeded, and is skipped when
 * fragment() returns null.
 */
package net.ku.ku.activity.withdrawals

internal class UsdtFragmentPresenterCreateMemberWithdrawalLogDigiPayClosure1x2x1(private val presenter: UsdtFragmentPresenter) : () -> Unit {
    override fun invoke() {
        presenter.fragment()?.updateCreateWithdrawalAccountBookSuccess()
    }
}
