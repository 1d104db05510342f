/*
 * Callback that stores the member withdrawal switch data in the shared KuCache. If the store
 * reports success, the same data goes to the fragment; otherwise the fragment gets a generic
 * error.
 */
package net.ku.ku.activity.withdrawals

import androidx.core.util.Pair

import net.ku.ku.activity.main.KuCache
import net.ku.ku.data.api.response.DataResp
import net.ku.ku.data.api.response.ErrorResp
import net.ku.ku.data.api.response.GetMemberWithdrawalSwitchResp

internal class WithdrawalsRebateFragmentPresenterGetMemberWithdrawalSwitchClosure1x2(private val pair: Pair<ErrorResp, DataResp<GetMemberWithdrawalSwitchResp>>,
                                                                                     private val presenter: WithdrawalsRebateFragmentPresenterKt) : () -> Unit {

    override fun invoke() {
        val kuCache = KuCache.getInstance()
        if (kuCache.setMemberWithdrawalSwitch(pair.second?.data)) {
            presenter.fragment()?.getMemberWithdrawalSwitch(pair.second?.data)
        } else {
            // A false result from setMemberWithdrawalSwitch sends getDataError(null), so no
            // ErrorResp detail reaches the fragment.
            presenter.fragment()?.getDataError(null)
        }
    }
}
