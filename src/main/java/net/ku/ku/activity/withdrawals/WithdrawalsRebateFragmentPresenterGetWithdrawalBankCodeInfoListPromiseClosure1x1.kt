/*
 * Callback that passes the error half of a withdrawal bank code list response to the attached
 * fragment. The list data in the second half is not read here.
 */
package net.ku.ku.activity.withdrawals

import androidx.core.util.Pair

import net.ku.ku.data.api.response.BankCodeInfoListResp
import net.ku.ku.data.api.response.DataResp
import net.ku.ku.data.api.response.ErrorResp

internal class WithdrawalsRebateFragmentPresenterGetWithdrawalBankCodeInfoListPromiseClosure1x1(private val presenter: WithdrawalsRebateFragmentPresenterKt,
                                                                                                private val pair: Pair<ErrorResp, DataResp<List<BankCodeInfoListResp>>>) : () -> Unit {

    override fun invoke() {
        presenter.fragment()?.getDataError(pair.first)
    }
}
