/*
 * Supplies, as a function of the host Activity, a dialog showing the success message, which back
 * press or an outside touch can also cancel.
 */
package net.ku.ku.activity.forgetPassword

import android.app.Activity

import net.ku.ku.dialog.SimpleMessageDialog

// Builds the auto-dismissing success dialog; closing it pops the fragment.
internal class UpdatePasswordIdFragmentUpdateSuccessClosure(
    private val message: String,
    private val fragment: UpdatePasswordIdFragment
) : (Activity) -> SimpleMessageDialog {

    override fun invoke(activity: Activity): SimpleMessageDialog {
        val dialog = SimpleMessageDialog(activity)
        dialog.setAutoFrameVisible(message)
        dialog.setAutoDismissTime(2000L)
        dialog.setCancelable(true)
        dialog.setCanceledOnTouchOutside(true)
        // Dismisses the dialog first, then asks the fragment to pop itself.
        dialog.setListener { dialog.dismiss();fragment.popFragmentWithList() }
        return dialog
    }
}
