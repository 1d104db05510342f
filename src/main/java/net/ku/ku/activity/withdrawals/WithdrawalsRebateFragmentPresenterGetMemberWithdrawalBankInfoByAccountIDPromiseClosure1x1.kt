/*
 * Passes the error half of the bank-info-by-account result to the fragment's getDataError, and is
 * skipped when presenter.fragment() returns null.
 */
package net.ku.ku.activity.withdrawals

import androidx.core.util.Pair
import net.ku.ku.data.api.response.DataResp
import net.ku.ku.data.api.response.ErrorResp
import net.ku.ku.data.api.response.WithdrawalBankInfoResp

class WithdrawalsRebateFragmentPresenterGetMemberWithdrawalBankInfoByAccountIDPromiseClosure1x1(
    private val presenter: WithdrawalsRebateFragmentPresenterKt,
    private val pair: Pair<ErrorResp, DataResp<List<WithdrawalBankInfoResp>>>
) : () -> Unit {
    override fun invoke() {
        presenter.fragment()?.apply {
            getDataError(pair.first)
        }
    }
}
