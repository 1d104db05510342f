/*
 * Given an Activity, builds a SimpleMessageDialog preset with the transfer-success string and an
 * auto-dismiss time of 1000, with both cancel flags following canTouchOutside and with the
 * optional btnClickListener invoked only if it is non-null.
 */
package net.ku.ku.module.sm

import android.app.Activity
import net.ku.ku.R
import net.ku.ku.dialog.SimpleMessageDialog

class SMTransferDialogPresenterShowSuccessMsgClosure(
    private val canTouchOutside: Boolean,
    private val btnClickListener: (() -> Unit)?
) : (Activity) -> SimpleMessageDialog by {
    SimpleMessageDialog(it).apply {
        setAutoFrameVisible(R.string.fast_trans_dialog_trans_success)
        setAutoDismissTime(1000L)
        setCancelable(canTouchOutside)
        setCanceledOnTouchOutside(canTouchOutside)
        setListener { btnClickListener?.run { this() } }
    }
}
