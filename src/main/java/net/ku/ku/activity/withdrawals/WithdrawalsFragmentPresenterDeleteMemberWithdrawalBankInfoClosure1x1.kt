/*
 * Applies the result of deleting a withdrawal bank entry. An error goes to
 * KuHelper.onApiStatusCode and a response goes to the fragment. The two checks are independent,
 * and nothing happens without a fragment.
 */
package net.ku.ku.activity.withdrawals

import androidx.core.util.Pair
import net.ku.ku.data.api.response.DataResp
import net.ku.ku.data.api.response.DeleteMemberWithdrawalBankInfoResp
import net.ku.ku.data.api.response.ErrorResp
import net.ku.ku.util.KuHelper

internal class WithdrawalsFragmentPresenterDeleteMemberWithdrawalBankInfoClosure1x1(
    private val presenter: WithdrawalsFragmentPresenterKt,
    private val pair: Pair<ErrorResp?, DataResp<DeleteMemberWithdrawalBankInfoResp>?>
) : () -> Unit {
    override fun invoke() {
        val fragment = presenter.fragment() ?: return

        if (pair.first != null) {
            KuHelper.onApiStatusCode(pair.first, fragment)
        }

        if (pair.second != null) {
            // The message can still be null if the response carries no data.
            fragment.updateDeleteWithdrawalBankInfoResult(pair.second?.data?.message)
        }
    }
}
