/*
 * Passes the error half of the withdrawal limit and surcharge setting result to the fragment's
 * getDataError, and is skipped when presenter.fragment() returns null.
 */
package net.ku.ku.activity.withdrawals

import androidx.core.util.Pair
import net.ku.ku.data.api.response.DataResp
import net.ku.ku.data.api.response.ErrorResp
import net.ku.ku.data.api.response.GetMemberWithdrawalLimitSurchargeSettingResp

class WithdrawalsRebateFragmentPresenterGetMemberWithdrawalLimitSurchargeSettingPromiseClosure1x1(
    private val presenter: WithdrawalsRebateFragmentPresenterKt,
    private val pair: Pair<ErrorResp, DataResp<GetMemberWithdrawalLimitSurchargeSettingResp>>
) : () -> Unit {
    override fun invoke() {
        presenter.fragment()?.apply {
            getDataError(pair.first)
        }
    }
}
