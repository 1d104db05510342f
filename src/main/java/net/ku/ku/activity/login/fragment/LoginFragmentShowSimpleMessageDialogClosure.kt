package net.ku.ku.activity.login.fragment

import android.app.Activity
import net.ku.ku.dialog.SimpleMessageDialog

/**
 * Creates a [SimpleMessageDialog] that can be cancelled, also by touching outside of it.
 */
internal object LoginFragmentShowSimpleMessageDialogClosure : (Activity) -> SimpleMessageDialog {
    override fun invoke(activity: Activity): SimpleMessageDialog =
        SimpleMessageDialog(activity).apply {
            // Lets the dialog be dismissed with the back button, and the next line also lets a tap
            // outside it close the dialog.
            setCancelable(true)
            setCanceledOnTouchOutside(true)
        }
}
