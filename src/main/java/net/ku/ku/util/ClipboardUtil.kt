/*
 * Copies text to the system clipboard and reports the outcome. On success it can show a short
 * confirmation dialog through KuDialogHelper; on any failure it logs the exception, shows a
 * failure toast and returns false.
 */
package net.ku.ku.util

import android.app.Activity
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.widget.Toast
import net.ku.ku.AppApplication
import net.ku.ku.R
import net.ku.ku.dialog.SimpleMessageDialog
import net.ku.ku.value.Constant

/**
 * Copy 文字到 ClipboardManager
 * @param text String
 * @return Boolean
 */
fun <T> copyTextToClipboard(text: String, t: T, isShowDialog: Boolean = true): Boolean {
    return try {
        // A null service and a service that is not a ClipboardManager both throw inside the try,
        // so they end in the same catch as any other error.
        val clipboard = AppApplication.applicationContext.getSystemService(Context.CLIPBOARD_SERVICE)
            ?: throw Exception("Clipboard is Not ClipboardManager!")
        if (clipboard is ClipboardManager) {
            // The text is both the clip label and its content.
            clipboard.setPrimaryClip(ClipData.newPlainText(text, text))
            if (isShowDialog) {
                // t is only passed to Behave2UI; the lambda builds a dialog that dismisses itself
                // after 2000 ms and can be cancelled by an outside touch or back.
                KuDialogHelper.showAndBlock(
                    DialogMessage(
                        Behave2UI(t),
                        R.string.service_copy_success
                    )
                ) { activity: Activity ->
                    SimpleMessageDialog(activity).apply {
                        setAutoFrameVisible(R.string.service_copy_success)
                        setAutoDismissTime(2000L)
                        setCanceledOnTouchOutside(true)
                        setCancelable(true)
                    }
                }
            }
            // True once the clip is set, whether or not a dialog was asked for.
            true
        } else {
            throw Exception("Clipboard is Not ClipboardManager!")
        }
    } catch (t: Exception) {
        Constant.LOGGER.error("copyTextToClipboard Error:", t)
        Toast.makeText(
            AppApplication.applicationContext,
            AppApplication.applicationContext.getString(R.string.service_copy_failure),
            Toast.LENGTH_SHORT
        ).show()
        false
    }
}
