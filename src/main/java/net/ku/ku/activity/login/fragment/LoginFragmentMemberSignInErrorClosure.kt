/*
 * Builds a SimpleMessageDialog for the given Activity and sets its window to dim the content
 * behind it at half strength.
 */
package net.ku.ku.activity.login.fragment

import android.app.Activity
import android.view.WindowManager
import net.ku.ku.dialog.SimpleMessageDialog

/**
 * Creates a [SimpleMessageDialog] whose window dims the content behind it.
 */
internal object LoginFragmentMemberSignInErrorClosure : (Activity) -> SimpleMessageDialog {
    override fun invoke(activity: Activity): SimpleMessageDialog =
        SimpleMessageDialog(activity).apply {
            // If there is no window, the dialog is returned without dimming.
            window?.let {
                it.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
                it.setDimAmount(0.5f)
            }
        }
}
