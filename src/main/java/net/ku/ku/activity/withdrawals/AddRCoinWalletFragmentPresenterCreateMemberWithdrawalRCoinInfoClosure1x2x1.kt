/*
 * Reloads the member's RCoin withdrawal info by account ID, then asks the fragment to update its
 * view for the create response.
 */
package net.ku.ku.activity.withdrawals

internal class AddRCoinWalletFragmentPresenterCreateMemberWithdrawalRCoinInfoClosure1x2x1(
    private val presenter: AddRCoinWalletFragmentPresenter
) : () -> Unit {
    override fun invoke() {
        presenter.getMemberWithdrawalRCoinInfoByAccountID()
        presenter.fragment()?.updateCreateResponse()
    }
}
