/*
 * Passes the ErrorResp from the surcharge-setting result pair to the fragment's getDataError. The
 * DataResp half of the pair is never read.
 */
package net.ku.ku.activity.withdrawals

import androidx.core.util.Pair

import net.ku.ku.data.api.response.DataResp
import net.ku.ku.data.api.response.ErrorResp
import net.ku.ku.data.api.response.GetMemberWithdrawalLimitSurchargeSettingResp

internal class WithdrawalsFragmentPresenterGetMemberWithdrawalLimitSurchargeSettingPromiseClosure1x1(
    private val presenter: WithdrawalsFragmentPresenterKt,
    private val pair: Pair<ErrorResp, DataResp<GetMemberWithdrawalLimitSurchargeSettingResp>>
) : () -> Unit {
    override fun invoke() {
        presenter.fragment()?.run {
            // Runs only when presenter.fragment() returns a fragment; otherwise the error is
            // dropped without any log.
            getDataError(pair.first)
        }
    }
}
