/*
 * Runs when the surcharge and over-withdrawal-amount check finishes, and turns its paired result
 * into fragment updates. The error half goes through KuHelper.onApiStatusCode with a callback that
 * takes over status codes SC1208 and SC1651. The data half goes to the fragment together with the
 * requested amount. Each half is checked on its own, so a pair that carries both runs both paths.
 */
package net.ku.ku.activity.withdrawals

import androidx.core.text.HtmlCompat
import androidx.core.util.Pair
import net.ku.ku.activity.withdrawals.fragment.WithdrawalsFragmentKt
import net.ku.ku.data.api.response.CheckSurchargeAndIsOverWithdrawalAmountResp
import net.ku.ku.data.api.response.DataResp
import net.ku.ku.data.api.response.ErrorResp
import net.ku.ku.util.DialogMessage
import net.ku.ku.util.KuDialogHelper
import net.ku.ku.util.KuHelper
import net.ku.ku.value.StatusCode

internal class WithdrawalsFragmentPresenterCheckSurchargeAndIsOverWithdrawalAmountClosure1x1(
    private val presenter: WithdrawalsFragmentPresenterKt,
    private val pair: Pair<ErrorResp?, DataResp<CheckSurchargeAndIsOverWithdrawalAmountResp>?>,
    private val amount: Long
) : () -> Unit {
    override fun invoke() {
        // Without a fragment there is nothing to update, so the whole result is dropped.
        val fragment = presenter.fragment() ?: return

        pair.first?.let { error ->
            KuHelper.onApiStatusCode(error, fragment) { showStatusCodeDialog(fragment, error, it) }
        }

        pair.second?.data?.let { fragment.updateMemberWithdrawalSurcharge(it, amount) }
    }

    private companion object {
        // Shows the original error message and clears the input for the handled status codes.
        fun showStatusCodeDialog(fragment: WithdrawalsFragmentKt, errorResponse: ErrorResp, it: ErrorResp): Boolean {
            when (StatusCode.getEnum(it.error.code)) {
                // Only these two codes get the dialog and the cleared input and return true; every
                // other code returns false.
                StatusCode.SC1208, StatusCode.SC1651 -> {
                    val text = HtmlCompat.fromHtml(errorResponse.error.message, HtmlCompat.FROM_HTML_MODE_COMPACT)
                    KuDialogHelper.showAndBlock(DialogMessage(fragment, text))

                    fragment.clearWithdrawalInput()
                    return true
                }
                else -> return false
            }
        }
    }

}
