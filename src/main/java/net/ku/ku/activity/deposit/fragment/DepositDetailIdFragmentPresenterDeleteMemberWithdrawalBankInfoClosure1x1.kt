/*
 * Invoked as a plain function, it reacts to a delete-bank-info result pair, handling an error half
 * and a data half independently.
 */
package net.ku.ku.activity.deposit.fragment

import androidx.core.util.Pair
import net.ku.ku.data.api.response.DataResp
import net.ku.ku.data.api.response.DeleteMemberWithdrawalBankInfoResp
import net.ku.ku.data.api.response.ErrorResp
import net.ku.ku.util.KuHelper

internal class DepositDetailIdFragmentPresenterDeleteMemberWithdrawalBankInfoClosure1x1 (private val pair: Pair<ErrorResp?, DataResp<DeleteMemberWithdrawalBankInfoResp?>?>, private val presenter: DepositDetailIdFragmentPresenter) : () -> Unit {

    override fun invoke() {
        // A non-null error goes to KuHelper.onApiStatusCode with the current fragment; a null
        // first skips this.
        pair.first?.let { KuHelper.onApiStatusCode(it, presenter.fragment()) }

        // The halves are checked separately, so a pair with both runs both branches, and a pair
        // with neither does nothing.
        if (pair.second != null) {
            presenter.fragment()?.updateDeleteWithdrawalBankInfoResult()
        }
    }
}
