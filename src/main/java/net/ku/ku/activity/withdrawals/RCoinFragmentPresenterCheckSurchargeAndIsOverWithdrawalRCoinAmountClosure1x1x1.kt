/*
 * Handles an error response from the surcharge check: for SC1208 and SC1651 it shows the server
 * message, parsed as compact HTML, in a dialog and clears the amount input, while other codes go
 * to the shared status handler.
 */
package net.ku.ku.activity.withdrawals

import androidx.core.text.HtmlCompat
import net.ku.ku.data.api.response.ErrorResp
import net.ku.ku.util.DialogMessage
import net.ku.ku.util.KuDialogHelper
import net.ku.ku.util.KuHelper
import net.ku.ku.value.StatusCode

internal class RCoinFragmentPresenterCheckSurchargeAndIsOverWithdrawalRCoinAmountClosure1x1x1(private val resp: ErrorResp, private val presenter: RCoinFragmentPresenter) : () -> Unit {
    override fun invoke() {
        when (StatusCode.getEnum(resp.error.code)) {
            StatusCode.SC1208, StatusCode.SC1651 -> {
                KuDialogHelper.showAndBlock(DialogMessage(presenter.fragment(), HtmlCompat.fromHtml(resp.error.message, HtmlCompat.FROM_HTML_MODE_COMPACT)))
                // Skipped when the presenter has no fragment attached.
                presenter.fragment()?.clearWithdrawalInput()
            }
            else -> KuHelper.onApiStatusCode(resp, presenter.fragment())
        }
    }
}
