/*
 * Closure that passes the message from a successful wallet-info deletion to the fragment's
 * updateDeleteWalletResult, unless fragment() returns null.
 */
package net.ku.ku.activity.withdrawals

import net.ku.ku.data.api.response.DataMessageResp
import net.ku.ku.data.api.response.DataResp

internal class UsdtFragmentPresenterDeleteMemberWithdrawalCryptoInfoClosure1x2x1(
    private val presenter: UsdtFragmentPresenter,
    private val resp: DataResp<DataMessageResp>
) : () -> Unit {
    override fun invoke() {
        presenter.fragment()?.updateDeleteWalletResult(resp.data.message)
    }
}
