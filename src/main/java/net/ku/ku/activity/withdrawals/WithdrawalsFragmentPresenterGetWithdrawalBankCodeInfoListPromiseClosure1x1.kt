/*
 * Forwards the ErrorResp from the bank-code-list result pair to the fragment's getDataError. The
 * list in the DataResp half is not read.
 */
package net.ku.ku.activity.withdrawals

import androidx.core.util.Pair

import net.ku.ku.data.api.response.BankCodeInfoListResp
import net.ku.ku.data.api.response.DataResp
import net.ku.ku.data.api.response.ErrorResp

internal class WithdrawalsFragmentPresenterGetWithdrawalBankCodeInfoListPromiseClosure1x1(
    private val presenter: WithdrawalsFragmentPresenterKt,
    private val pair: Pair<ErrorResp, DataResp<List<BankCodeInfoListResp>>>
) : () -> Unit {
    override fun invoke() {
        presenter.fragment()?.run {
            // Skipped when the presenter has no fragment.
            getDataError(pair.first)
        }
    }
}
