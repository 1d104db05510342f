/*
 * Builds a SimpleMessageDialog on the given Activity. Its setListener callback resets the
 * fragment's isDialogShowing flag and dismisses the captured EasyPasswordDialog, so closing the
 * message also closes the password dialog.
 */
package net.ku.ku.activity.member

import android.app.Activity

import net.ku.ku.dialog.EasyPasswordDialog
import net.ku.ku.dialog.SimpleMessageDialog

internal class QuickLoginSettingFragmentShowSimpleLockSettingDialogClosure1x3(
    private val fragment: QuickLoginSettingFragment,
    private val easyPasswordDialog: EasyPasswordDialog
) : (Activity) -> SimpleMessageDialog {

    override fun invoke(it: Activity): SimpleMessageDialog {

        return SimpleMessageDialog(it).apply {
            setListener {
                fragment.isDialogShowing = false
                easyPasswordDialog.dismiss()
            }
        }
    }
}
