/*
 * Passes the result of deleting a withdrawal bank entry to the fragment: an error goes to the
 * shared status-code handler, and a success passes its possibly null message to the fragment.
 */
package net.ku.ku.activity.withdrawals

import androidx.core.util.Pair
import net.ku.ku.data.api.response.DataResp
import net.ku.ku.data.api.response.DeleteMemberWithdrawalBankInfoResp
import net.ku.ku.data.api.response.ErrorResp
import net.ku.ku.util.KuHelper

class WithdrawalsRebateFragmentPresenterDeleteMemberWithdrawalBankInfoClosure1x1(
    private val presenter: WithdrawalsRebateFragmentPresenterKt,
    private val pair: Pair<ErrorResp?, DataResp<DeleteMemberWithdrawalBankInfoResp>?>
) : () -> Unit {

    override fun invoke() {
        // With no fragment the whole result is dropped, error included.
        val fragment = presenter.fragment() ?: return
        pair.first?.let { KuHelper.onApiStatusCode(it, fragment) }
        pair.second?.let { fragment.updateDeleteWithdrawalBankInfoResult(it.data?.message) }
    }
}
