/*
 * Passes the error half of the global withdrawal level type setting result to the fragment's
 * getDataError. The fragment is looked up when the closure runs, so a missing fragment skips the
 * call.
 */
package net.ku.ku.activity.withdrawals

import androidx.core.util.Pair
import net.ku.ku.data.api.response.DataResp
import net.ku.ku.data.api.response.ErrorResp
import net.ku.ku.data.api.response.GetMemberGlobalWithdrawalLevelSettingRespKt

internal class WithdrawalsFragmentPresenterGetMemberGlobalWithdrawalLevelTypeSettingByLevelTypePromiseClosure1x1(
    private val presenter: WithdrawalsFragmentPresenterKt,
    private val pair: Pair<ErrorResp, DataResp<List<GetMemberGlobalWithdrawalLevelSettingRespKt>>>
) : () -> Unit {
    override fun invoke() {
        presenter.fragment()?.getDataError(pair.first)
    }
}
