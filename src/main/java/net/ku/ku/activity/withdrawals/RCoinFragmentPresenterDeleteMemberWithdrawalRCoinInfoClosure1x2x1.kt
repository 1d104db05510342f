/*
 * After a successful delete, hands only the message string from the response data to the fragment,
 * and nothing runs when the fragment is null.
 */
package net.ku.ku.activity.withdrawals

import net.ku.ku.data.api.response.DataMessageResp
import net.ku.ku.data.api.response.DataResp

internal class RCoinFragmentPresenterDeleteMemberWithdrawalRCoinInfoClosure1x2x1(private val presenter: RCoinFragmentPresenter, private val resp: DataResp<DataMessageResp>) : () -> Unit {
    override fun invoke() {
        presenter.fragment()?.updateDeleteWalletResult(resp.data.message)
    }
}
