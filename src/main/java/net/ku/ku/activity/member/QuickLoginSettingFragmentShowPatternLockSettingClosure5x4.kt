/*
 * Builds a SimpleMessageDialog for the given Activity. Its listener clears the fragment's
 * isDialogShowing flag and then dismisses the captured pattern-setting dialog along with it.
 */
package net.ku.ku.activity.member

import android.app.Activity
import android.app.Dialog

import net.ku.ku.dialog.SimpleMessageDialog

internal class QuickLoginSettingFragmentShowPatternLockSettingClosure5x4(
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
