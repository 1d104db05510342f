/*
 * Sends the error half of the withdrawal bank info lookup by account ID to the fragment's
 * getDataError. Nothing runs if the presenter currently has no fragment.
 */
package net.ku.ku.activity.withdrawals

import androidx.core.util.Pair
import net.ku.ku.data.api.response.DataResp
import net.ku.ku.data.api.response.ErrorResp
import net.ku.ku.data.api.response.WithdrawalBankInfoResp

internal class WithdrawalsFragmentPresenterGetMemberWithdrawalBankInfoByAccountIDPromiseClosure1x1(
    private val presenter: WithdrawalsFragmentPresenterKt,
    private val pair: Pair<ErrorResp, DataResp<List<WithdrawalBankInfoResp>>>
) : () -> Unit {
    override fun invoke() {
        presenter.fragment()?.getDataError(pair.first)
    }
}
