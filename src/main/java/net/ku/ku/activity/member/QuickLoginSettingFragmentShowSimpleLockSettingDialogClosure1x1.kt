/*
 * Builds a SimpleMessageDialog for the given Activity. The listener passed to setListener marks
 * the fragment as no longer showing a dialog and dismisses the captured EasyPasswordDialog,
 * closing both at once.
 */
package net.ku.ku.activity.member

import android.app.Activity

import net.ku.ku.dialog.EasyPasswordDialog
import net.ku.ku.dialog.SimpleMessageDialog

internal class QuickLoginSettingFragmentShowSimpleLockSettingDialogClosure1x1(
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
