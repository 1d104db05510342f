/*
 * Confirm listener for a message shown at once; on confirm it passes the captured isLogout flag to
 * the optional callback.
 */
package net.ku.sm.activity

import android.view.View

import net.ku.sm.dialog.MessageDialog

class LiveActivityShowMsgClosure2x1 internal constructor(private val func: ((Boolean) -> Unit)?, private val isLogout: Boolean) : MessageDialog.OnDialogClickListener {
    override fun onConfirm(it: View) {
        func?.invoke(isLogout)
    }
}
