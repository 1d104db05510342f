/*
 * Tells the fragment that creating the withdrawal log succeeded, passing no response data.
 */
package net.ku.ku.activity.withdrawals

internal class RCoinFragmentPresenterCreateMemberWithdrawalLogRCoinClosure1x2x1(private val presenter: RCoinFragmentPresenter) : () -> Unit {
    override fun invoke() {
        presenter.fragment()?.updateCreateWithdrawalSuccess()
    }
}
