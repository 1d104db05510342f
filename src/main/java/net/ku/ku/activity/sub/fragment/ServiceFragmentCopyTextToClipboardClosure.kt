/*
 * Builds the SimpleMessageDialog used after copying text: it uses the service_copy_success
 * message, an auto-dismiss time of 2000 ms, and can be cancelled with back or a tap outside.
 */
package net.ku.ku.activity.sub.fragment

import android.app.Activity

import net.ku.ku.R
import net.ku.ku.dialog.SimpleMessageDialog

internal object ServiceFragmentCopyTextToClipboardClosure : (Activity) -> SimpleMessageDialog {
    override operator fun invoke(activity: Activity): SimpleMessageDialog {
        return SimpleMessageDialog(activity).apply {
            setAutoFrameVisible(R.string.service_copy_success)
            setAutoDismissTime(2000L)
            setCanceledOnTouchOutside(true)
            setCancelable(true)
        }
    }
}
