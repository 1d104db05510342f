/*
 * Stores the withdrawal-switch data in the KuCache singleton first, and passes it to the fragment
 * only if the cache accepts it.
 */
package net.ku.ku.activity.withdrawals

import androidx.core.util.Pair

import net.ku.ku.activity.main.KuCache
import net.ku.ku.data.api.response.DataResp
import net.ku.ku.data.api.response.ErrorResp
import net.ku.ku.data.api.response.GetMemberWithdrawalSwitchResp

internal class WithdrawalsFragmentPresenterGetMemberWithdrawalSwitchClosure1x2(
    private val pair: Pair<ErrorResp?, DataResp<GetMemberWithdrawalSwitchResp>?>,
    private val presenter: WithdrawalsFragmentPresenterKt
) : () -> Unit {
    override fun invoke() {
        // The Boolean from setMemberWithdrawalSwitch picks the branch; a missing DataResp gives
        // null data here.
        if (KuCache.getInstance().setMemberWithdrawalSwitch(pair.second?.data)) {
            presenter.fragment()?.run {
                getMemberWithdrawalSwitch(pair.second?.data)
            }
        } else {
            // When the cache rejects the data, the fragment gets a generic error with no
            // ErrorResp.
            presenter.fragment()?.run {
                getDataError(null)
            }
        }
    }
}
