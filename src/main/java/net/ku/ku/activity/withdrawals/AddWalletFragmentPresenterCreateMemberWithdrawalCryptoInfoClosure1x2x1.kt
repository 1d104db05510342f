/*
 * An action that calls the presenter's getMemberWithdrawalCryptoInfoByAccountID first, then asks
 * the fragment, if non-null, to update its create response.
 */
package net.ku.ku.activity.withdrawals

/**
 * 新增錢包後重新取得錢包資訊並通知頁面更新的action
 */
internal class AddWalletFragmentPresenterCreateMemberWithdrawalCryptoInfoClosure1x2x1(private val presenter: AddWalletFragmentPresenter) : () -> Unit {
    override fun invoke() {
        presenter.getMemberWithdrawalCryptoInfoByAccountID()
        presenter.fragment()?.updateCreateResponse()
    }
}
