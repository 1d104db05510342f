/*
 * Handles the result pair of the withdrawal bank info request. An error in the first slot goes to
 * KuHelper.onApiStatusCode, and data in the second slot is cached before the card list is
 * refreshed. Each slot is checked on its own.
 */
package net.ku.ku.activity.deposit.fragment

import androidx.core.util.Pair
import net.ku.ku.R
import net.ku.ku.activity.main.KuCache
import net.ku.ku.data.api.response.DataResp
import net.ku.ku.data.api.response.ErrorResp
import net.ku.ku.data.api.response.WithdrawalBankInfoResp
import net.ku.ku.util.KuHelper

internal class DepositDetailIdFragmentPresenterGetMemberWithdrawalBankInfoByAccountIDClosure1x1(private val pair: Pair<ErrorResp?, DataResp<List<WithdrawalBankInfoResp>>?>, private val presenter: DepositDetailIdFragmentPresenter) : Function0<Unit> {
    override fun invoke() {
        pair.first?.also { KuHelper.onApiStatusCode(it, presenter.fragment()) }
        pair.second?.also {
            // The list is stored under the request's string resource id; a null fragment skips the
            // refresh, but the cache is still filled.
            KuCache.getInstance()
                .tag()
                .put(R.string.ApiGetMemberWithdrawalBankInfoByAccountID, it.data)
            presenter.fragment()?.updateCardList()
        }
    }
}
