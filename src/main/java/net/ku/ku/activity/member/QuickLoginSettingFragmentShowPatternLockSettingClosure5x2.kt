/*
 * Builds a SimpleMessageDialog for the given Activity. Its listener resets the fragment's
 * isDialogShowing flag and dismisses the captured dialog, so both close together.
 */
package net.ku.ku.activity.member

import android.app.Activity
import android.app.Dialog

import net.ku.ku.dialog.SimpleMessageDialog

internal class QuickLoginSettingFragmentShowPatternLockSettingClosure5x2(
    private val fragment: QuickLoginSettingFragment,
    private val dialog: Dialog
) : (Activity) -> SimpleMessageDialog {

    override fun invoke(it: Activity): SimpleMessageDialog {
        return SimpleMessageDialog(it).apply {
            setListener {
                fragment.isDialogShowing = false
                dialog.dismiss()
            }
        }
    }
}
