/*
 * Forwards the possibly null ErrorResp from the withdrawal-switch result pair to the fragment's
 * getDataError. The DataResp half is ignored, and nothing happens when the presenter has no
 * fragment.
 */
package net.ku.ku.activity.withdrawals

import androidx.core.util.Pair

import net.ku.ku.data.api.response.DataResp
import net.ku.ku.data.api.response.ErrorResp
import net.ku.ku.data.api.response.GetMemberWithdrawalSwitchResp

internal class WithdrawalsFragmentPresenterGetMemberWithdrawalSwitchClosure1x1(
    private val presenter: WithdrawalsFragmentPresenterKt,
    private val pair: Pair<ErrorResp?, DataResp<GetMemberWithdrawalSwitchResp>?>
) : () -> Unit {
    override fun invoke() {
        presenter.fragment()?.run {
            getDataError(pair.first)
        }
    }
}
