/*
 * Applies the payee-account card-setting result to the fragment. An error goes to the shared
 * status-code handler, and any DataResp's Boolean goes to updateCardSetting.
 */
package net.ku.ku.activity.withdrawals

import androidx.core.util.Pair

import net.ku.ku.data.api.response.DataResp
import net.ku.ku.data.api.response.ErrorResp
import net.ku.ku.util.KuHelper

internal class WithdrawalsFragmentPresenterGetPayeeAccountCardSettingClosure1x1(
    private val presenter: WithdrawalsFragmentPresenterKt,
    private val pair: Pair<ErrorResp?, DataResp<Boolean>?>
) : () -> Unit {
    override fun invoke() {
        // With no fragment, neither the error nor the data is processed.
        val fragment = presenter.fragment() ?: return

        if (pair.first != null) {
            KuHelper.onApiStatusCode(pair.first, fragment)
        }

        // This runs even after an error, so a pair holding both values does both.
        pair.second?.let { dataResp ->
            fragment.updateCardSetting(dataResp.data)
        }
    }
}
