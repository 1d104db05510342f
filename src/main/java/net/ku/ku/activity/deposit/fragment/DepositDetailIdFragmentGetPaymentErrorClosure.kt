/*
 * Runs as the deferred error handler that getPaymentError hands to a method view's
 * checkOtherDialog. It reuses the status code, the holder shared with the fragment, the anchor
 * view and the original error.
 */
package net.ku.ku.activity.deposit.fragment

import android.view.View
import java.util.concurrent.atomic.AtomicReference
import net.ku.ku.data.api.response.ErrorResp
import net.ku.ku.util.DialogMessage
import net.ku.ku.util.KuDialogHelper
import net.ku.ku.util.KuHelper
import net.ku.ku.value.StatusCode

/**
 * Handles a payment error: shows the selector message for SC5999, otherwise the default status code handling.
 */
internal class DepositDetailIdFragmentGetPaymentErrorClosure(
        private val statusCode: StatusCode?,
        private val selectorMsg: AtomicReference<String?>,
        private val dialogRestrictView: View?,
        private val resp: ErrorResp?) : () -> Unit {

    override fun invoke() {
        // Both conditions must hold. An SC5999 with no prepared text, as happens for types other
        // than 101, 103, 104 and 115, falls through to KuHelper.onApiStatusCode.
        if (statusCode == StatusCode.SC5999 && selectorMsg.get() != null) {
            KuDialogHelper.showAndBlock(DialogMessage(dialogRestrictView, selectorMsg.get() ?: ""))
        } else {
            KuHelper.onApiStatusCode(resp, dialogRestrictView)
        }
    }
}
