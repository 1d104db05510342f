/*
 * Forwards the error half of the account name and withdrawal password usage result to the
 * fragment's getDataError. If the presenter has no fragment, the call is skipped.
 */
package net.ku.ku.activity.withdrawals

import androidx.core.util.Pair
import net.ku.ku.data.api.response.DataResp
import net.ku.ku.data.api.response.ErrorResp
import net.ku.ku.data.api.response.GetMemberIsUseWithdrawalPWDResp

internal class WithdrawalsFragmentPresenterGetMemberAccountNameWithIsUseWithdrawalPWDPromiseClosure1x1(
    private val presenter: WithdrawalsFragmentPresenterKt,
    private val pair: Pair<ErrorResp, DataResp<GetMemberIsUseWithdrawalPWDResp>>
) : () -> Unit {
    override fun invoke() {
        presenter.fragment()?.getDataError(pair.first)
    }
}
