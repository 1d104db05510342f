/*
 * Calls updateView(false) on the fragment, returning early when no fragment is attached.
 */
package net.ku.ku.activity.withdrawals

internal class RCoinFragmentPresenterGetWithdrawalsDataClosure1x1(private val presenter: RCoinFragmentPresenter) : () -> Unit {
    override fun invoke() {
        presenter.fragment()?.updateView(false) ?: return
    }
}
