/*
 * Given an Activity, builds a SimpleMessageDialog whose cancelable and cancel-on-touch-outside
 * flags both follow canTouchOutside.
 */
package net.ku.ku.module.sm

import android.app.Activity
import net.ku.ku.dialog.SimpleMessageDialog

class SMTransferDialogPresenterShowMsgClosure(
    private val canTouchOutside: Boolean,
    private val btnClickListener: (() -> Unit)?
) : (Activity) -> SimpleMessageDialog by {
    SimpleMessageDialog(it).apply {
        setCancelable(canTouchOutside)
        setCanceledOnTouchOutside(canTouchOutside)

        // The listener calls btnClickListener only when it is non-null, and otherwise does
        // nothing.
        setListener { btnClickListener?.run { this() } }
    }
}
