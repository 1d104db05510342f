/*
 * Callback with no arguments that passes the error half of a member withdrawal switch response
 * pair to the presenter's fragment. Nothing happens when fragment() returns null.
 */
package net.ku.ku.activity.withdrawals

import androidx.core.util.Pair

import net.ku.ku.data.api.response.DataResp
import net.ku.ku.data.api.response.ErrorResp
import net.ku.ku.data.api.response.GetMemberWithdrawalSwitchResp

internal class WithdrawalsRebateFragmentPresenterGetMemberWithdrawalSwitchClosure1x1(private val presenter: WithdrawalsRebateFragmentPresenterKt,
                                                                                     private val pair: Pair<ErrorResp, DataResp<GetMemberWithdrawalSwitchResp>>) : () -> Unit {

    override fun invoke() {
        presenter.fragment()?.getDataError(pair.first)
    }
}
