/*
 * Turns the paired result of creating a withdrawal account book entry into fragment updates.
 * Errors are sorted by status code into an HTML dialog, a password-field error, a dialog without
 * the fragment, or the generic handler. A non-null data half reports success.
 */
package net.ku.ku.activity.withdrawals

import androidx.core.text.HtmlCompat
import androidx.core.util.Pair
import net.ku.ku.data.api.response.CreateMemberWithdrawalLogAccountBookResp
import net.ku.ku.data.api.response.DataResp
import net.ku.ku.data.api.response.ErrorResp
import net.ku.ku.util.DialogMessage
import net.ku.ku.util.KuDialogHelper
import net.ku.ku.util.KuHelper
import net.ku.ku.value.StatusCode

internal class WithdrawalsFragmentPresenterCreateMemberWithdrawalLogAccountBookClosure1x1(
    private val presenter: WithdrawalsFragmentPresenterKt,
    private val pair: Pair<ErrorResp?, DataResp<CreateMemberWithdrawalLogAccountBookResp>?>
) : () -> Unit {
    override fun invoke() {
        val fragment = presenter.fragment() ?: return

        pair.first?.error?.let { error ->
            when (StatusCode.getEnum(error.code)) {
                StatusCode.SC1650 -> {
                    val text = HtmlCompat.fromHtml(error.message, HtmlCompat.FROM_HTML_MODE_COMPACT)
                    KuDialogHelper.showAndBlock(DialogMessage(fragment, text))
                }
                StatusCode.SC1654, StatusCode.SC1655 -> {
                    fragment.updateCreateWithdrawalAccountBookErrorPWD(error.message)
                }
                // This dialog is built from the message alone, without the fragment.
                StatusCode.SC5999  -> {
                    KuDialogHelper.showAndBlock(DialogMessage(error.message))
                }
                else -> KuHelper.onApiStatusCode(pair.first, fragment)
            }
        }

        // Success is signalled by a non-null response alone, without looking at its data.
        pair.second?.let {
            fragment.updateCreateWithdrawalAccountBookSuccess()
        }
    }
}
