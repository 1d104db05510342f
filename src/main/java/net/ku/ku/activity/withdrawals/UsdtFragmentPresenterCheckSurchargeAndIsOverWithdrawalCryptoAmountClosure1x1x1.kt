/*
 * Closure that handles a failed surcharge and over-limit check by its error code. Two codes show a
 * blocking dialog with the server's message rendered as compact HTML and then clear the withdrawal
 * input. Any other code goes to the shared status-code handler.
 */
package net.ku.ku.activity.withdrawals

import androidx.core.text.HtmlCompat

import net.ku.ku.data.api.response.ErrorResp
import net.ku.ku.util.DialogMessage
import net.ku.ku.util.KuDialogHelper
import net.ku.ku.util.KuHelper
import net.ku.ku.value.StatusCode

internal class UsdtFragmentPresenterCheckSurchargeAndIsOverWithdrawalCryptoAmountClosure1x1x1(
    private val resp: ErrorResp,
    private val presenter: UsdtFragmentPresenter
) : () -> Unit {
    override fun invoke() {
        val statusCode = StatusCode.getEnum(resp.error.code)
        when (statusCode) {
            // SC1208 and SC1651 share one branch, and only this branch clears the input.
            StatusCode.SC1208, StatusCode.SC1651 -> {
                KuDialogHelper.showAndBlock(
                    DialogMessage(
                        presenter.fragment(),
                        HtmlCompat.fromHtml(resp.error.message, HtmlCompat.FROM_HTML_MODE_COMPACT)
                    )
                )
                presenter.fragment()?.clearWithdrawalInput()
            }

            else -> {
                KuHelper.onApiStatusCode(resp, presenter.fragment())
            }
        }
    }
}
