/*
 * Passes the error half of the account-name and withdrawal-password-usage result to the fragment's
 * getDataError, and does nothing when presenter.fragment() returns null.
 */
package net.ku.ku.activity.withdrawals

import androidx.core.util.Pair
import net.ku.ku.data.api.response.DataResp
import net.ku.ku.data.api.response.ErrorResp
import net.ku.ku.data.api.response.GetMemberIsUseWithdrawalPWDResp

class WithdrawalsRebateFragmentPresenterGetMemberAccountNameWithIsUseWithdrawalPWDPromiseClosure1x1(
    private val presenter: WithdrawalsRebateFragmentPresenterKt,
    private val pair: Pair<ErrorResp, DataResp<GetMemberIsUseWithdrawalPWDResp>>
) : () -> Unit {
    override fun invoke() {
        presenter.fragment()?.apply {
            getDataError(pair.first)
        }
    }
}
