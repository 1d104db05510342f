/*
 * Handles an error response from the QR-code order check when invoked, choosing between a blocking
 * message dialog and the shared API status-code handler.
 */
package net.ku.ku.activity.deposit

import net.ku.ku.data.api.response.ErrorResp
import net.ku.ku.util.DialogMessage
import net.ku.ku.util.KuDialogHelper
import net.ku.ku.util.KuHelper
import net.ku.ku.value.StatusCode

internal class DepositFragmentPresenterCheckQRCodeOrderClosure1x1x1(private val errorResp: ErrorResp, private val presenter: DepositFragmentPresenter) : () -> Unit {
    override fun invoke() {
        when (StatusCode.getEnum(errorResp.error.code)) {
            // SC5999 and SC1003 show the server's own message text; all other codes go to
            // KuHelper.onApiStatusCode along with the fragment.
            StatusCode.SC5999, StatusCode.SC1003 -> KuDialogHelper.showAndBlock(DialogMessage(errorResp.error.message))
            else -> KuHelper.onApiStatusCode(errorResp, presenter.fragment())
        }
    }
}
