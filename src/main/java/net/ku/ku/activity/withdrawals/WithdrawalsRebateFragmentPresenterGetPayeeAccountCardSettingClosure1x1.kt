/*
 * Callback that acts only when fragment() returns non-null. It passes any ErrorResp to the shared
 * status-code handler, then updates the card setting from the Boolean data. Each half of the pair
 * is checked on its own.
 */
package net.ku.ku.activity.withdrawals

import androidx.core.util.Pair

import net.ku.ku.data.api.response.DataResp
import net.ku.ku.data.api.response.ErrorResp
import net.ku.ku.util.KuHelper

internal class WithdrawalsRebateFragmentPresenterGetPayeeAccountCardSettingClosure1x1(private val presenter: WithdrawalsRebateFragmentPresenterKt,
                                                                                      private val pair: Pair<ErrorResp, DataResp<Boolean>>) : () -> Unit {

    override fun invoke() {
        presenter.fragment()?.also { withdrawalFragmentImpl ->
            if (pair.first != null) {
                KuHelper.onApiStatusCode(pair.first, withdrawalFragmentImpl)
            }
            if (pair.second != null) {
                // The Boolean data can still be null even when the response itself is non-null.
                withdrawalFragmentImpl.updateCardSetting(pair.second?.data)

            }
        }
    }
}
